/*
 * One test checks the new-message screen for both kinds of recipient. Carol is added as a device
 * contact before signedIn, so the contact sync brings in both her and Bob, but only Bob is
 * registered as a user with the phonebook service. Picking Carol and pressing the dialog's neutral
 * button must start a system SMS intent to her number. Picking Bob must make him the recipient,
 * and sending must start ChatActivity with his number, finish the screen and put the text on the
 * network.
 */
package com.zalrano.lion.message;

import static com.zalrano.lion.message.MessagingSupport.PEER_NAME;
import static com.zalrano.lion.message.MessagingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.tiger.SdkTestSupport;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;

import org.fenvavia.tinyWRAP.Network;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * The new-message screen: an app user gets the message and the chat opens; anyone else is
 * offered an invitation or a plain SMS.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class NewMessageTest {

    /**
     * The typed text filters the contact list, and the wait requires exactly one row. That row is
     * then populated so performItemClick(0) has a view to use. A filter that leaves zero rows or
     * more than one fails when waitFor times out after 15 s.
     */
    private static ListView findRecipient(MessageToActivity screen, String typed) {
        ((EditText) screen.findViewById(R.id.newmessage_to)).setText(typed);
        ListView list = (ListView) screen.findViewById(R.id.newmessage_contact_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void appUserGetsTheMessageOthersAnSmsOrInvite() {
        SdkTestSupport.addDeviceContact("Carol Clark", "+14155550177");
        MessagingSupport.signedIn();
        // Both device contacts must be in the SDK before the screen opens, because its list is
        // loaded from there.
        waitFor(() -> PhoneEngineContacts.count() == 2);

        MessageToActivity screen = Robolectric.buildActivity(MessageToActivity.class).setup().get();
        // The list's adapter must be set before the first name is typed.
        waitFor(() -> ((ListView) screen.findViewById(R.id.newmessage_contact_list)).getAdapter() != null);

        // Carol is not an app user: a plain SMS to her number
        shadowOf(findRecipient(screen, "Carol")).performItemClick(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        MessagingSupport.flush();
        // The neutral button of Carol's dialog must start an ACTION_SENDTO with an smsto: URI for
        // her number.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+14155550177", sms.getDataString());

        // Bob is: he becomes the recipient, and sending opens the chat with him
        shadowOf(findRecipient(screen, "Bob")).performItemClick(0);
        // Tapping Bob puts his display name in the selected-recipient label instead of showing a
        // dialog.
        assertEquals(PEER_NAME, ((TextView) screen.findViewById(R.id.newmessage_selected)).getText().toString());
        int before = Network.getSentMessages().size();
        ((EditText) screen.findViewById(R.id.message_to_sending_bar).findViewById(R.id.et_sms_content)).setText("hi Bob");
        // Sending starts ChatActivity with Bob's number in the "to" extra and finishes this
        // screen. The message itself goes out later, so the network count is polled rather than
        // read at once.
        screen.findViewById(R.id.message_to_sending_bar).findViewById(R.id.bt_sms_send).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(MessagingSupport.PEER, chat.getStringExtra("to"));
        assertTrue(screen.isFinishing());
        waitFor(() -> Network.getSentMessages().size() > before);
        assertTrue(new String(Network.getSentMessages().get(before).getPayload(), StandardCharsets.UTF_8).contains("hi Bob"));
    }

    /** The SDK's contacts, as the screen's list is loaded from them. */
    private static final class PhoneEngineContacts {
        /**
         * The count covers every contact the SDK's record service holds, app users or not.
         */
        static int count() {
            return com.belrino.tiger.api.PhoneEngine.getInstance().getRecordService().getAllContacts().size();
        }
    }
}
