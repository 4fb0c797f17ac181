/*
 * One test walks the messages tab in MainActivity through the whole life of a conversation. Two
 * messages from Bob arrive before the tab opens, so they form one unread conversation and an
 * unread notification with id 1. The test then checks the row's name, last text and unread count,
 * and filters it with the search box. It opens the chat from a tap, removes the conversation with
 * a long press and the delete bar, and clears everything, notification included, from the more
 * menu. threads populates the list again on every call, so row views always reflect the current
 * adapter.
 */
package com.zalrano.lion.message;

import static com.zalrano.lion.message.MessagingSupport.PEER_NAME;
import static com.zalrano.lion.message.MessagingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The messages tab: one row per conversation from the SDK, search, opening a chat,
 * multi-delete and delete all.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class ThreadListTest {

    private static ListView threads(MainActivity main) {
        // Rows are rebuilt on each call, so the child views match the adapter after every change.
        ListView list = (ListView) main.findViewById(R.id.massage_message_thread);
        shadowOf(list).populateItems();
        return list;
    }

    private static String rowText(MainActivity main, int id) {
        // Only the first row is read, so the list must hold at least one row or getChildAt(0)
        // returns null and this throws.
        return ((TextView) threads(main).getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void threadsSearchOpenAndDelete() {
        MessagingSupport.signedIn();
        MessagingSupport.receiveText("hi there");
        MessagingSupport.receiveText("how are you");
        // not read yet: the status bar tells of them
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification with id 1 must exist and say "2 unread messages" before the tab is
        // opened.
        waitFor(() -> shadowOf(notifications).getNotification(1) != null
                && "2 unread messages".equals(shadowOf(shadowOf(notifications).getNotification(1)).getContentText().toString()));
        MainActivity main = MessagingSupport.openMessagesTab();
        // One conversation must give one adapter item and one rendered row.
        waitFor(() -> threads(main).getCount() == 1 && threads(main).getChildCount() == 1);
        // search, new message and more show, so they can be tapped
        for (int button : new int[] {R.id.bottom_btn_search, R.id.message_thread_new_messsage_button, R.id.message_thread_more_button}) {
            // A non-zero width and height show that the button was laid out.
            assertTrue(main.findViewById(button).getWidth() > 0 && main.findViewById(button).getHeight() > 0);
        }
        assertEquals(PEER_NAME, rowText(main, R.id.message_thread_list_item_name));
        assertEquals("how are you", rowText(main, R.id.message_thread_list_item_content));
        // The unread badge counts both of Bob's messages.
        assertEquals("2", rowText(main, R.id.message_thread_list_item_unread));

        // search
        main.findViewById(R.id.bottom_btn_search).performClick();
        EditText search = (EditText) main.findViewById(R.id.message_thread_search_box);
        // Text with no match must empty the filtered list, and Bob's name must bring his
        // conversation back.
        search.requestFocus();
        search.setText("nothing like it");
        waitFor(() -> threads(main).getAdapter().getCount() == 0);
        search.setText("Bob");
        waitFor(() -> threads(main).getAdapter().getCount() == 1);

        // a tap opens the chat with Bob
        shadowOf(main).clearNextStartedActivities();
        shadowOf(threads(main)).performItemClick(0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat must get Bob's contact as the "contact" parcelable extra.
        assertEquals(PEER_NAME, ((com.belrino.tiger.api.IContactBase) chat.getParcelableExtra("contact")).getName());
        // The back button leaves the search, so the long press below works on the full list.
        main.findViewById(R.id.message_search_back_button).performClick();

        // long press selects it, the delete bar removes it
        ListView list = threads(main);
        // The long-click listener is called directly for row 0. This must select the row and show
        // the multi-delete bar.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        View deleteBar = main.findViewById(R.id.message_thread_multi_delete_bottom_bar);
        assertEquals(View.VISIBLE, deleteBar.getVisibility());
        deleteBar.performClick();
        waitFor(() -> threads(main).getAdapter().getCount() == 0);

        // delete all from the more menu, which also clears the unread notification
        MessagingSupport.receiveText("again");
        waitFor(() -> threads(main).getAdapter().getCount() == 1 && shadowOf(notifications).getNotification(1) != null);
        main.findViewById(R.id.message_thread_more_button).performClick();
        // Item 0 of the more menu deletes every conversation. The unread notification must be gone
        // afterwards.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> threads(main).getAdapter().getCount() == 0);
        assertNull(shadowOf(notifications).getNotification(1));
    }
}
