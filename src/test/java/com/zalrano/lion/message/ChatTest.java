/*
 * Robolectric tests drive ChatActivity with Bob through the in-process network from
 * MessagingSupport. Each test signs in, lets Bob's side deliver messages, opens the chat and then
 * polls with waitFor until the adapter, the rendered rows or the network's record of sent payloads
 * reach the expected state. Outgoing traffic is read back by decoding every payload recorded after
 * the count taken in setUp as a JSON object. This lets the checks see only what the test itself
 * sent. The static base is written once per test before any chat opens, and sent and countSent
 * depend on it.
 */
package com.zalrano.lion.message;

import static com.zalrano.lion.message.MessagingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.TextMessage;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;

import org.fenvavia.tinyWRAP.MessagingSession;
import org.fenvavia.tinyWRAP.Network;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat with Bob: send text and follow its status, read receipts both ways, a message
 * received while the chat is open, resend after a failure, copy, delete, the draft and older pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class ChatTest {

    /** Messages the network carried before this test. */
    private static int base;

    @Before
    public void setUp() {
        MessagingSupport.signedIn();
        // The count is taken after sign-in, so whatever sign-in already put on the network is left
        // out of sent.
        base = Network.getSentMessages().size();
    }

    /**
     * The contact goes in under the "contact" extra, and setup() runs the activity up to resumed.
     * The single flush then gives the network and the main looper one turn before callers start
     * polling.
     */
    private static ActivityController<ChatActivity> openChat() {
        Intent intent = new Intent().putExtra("contact", MessagingSupport.bob());
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        MessagingSupport.flush();
        return controller;
    }

    /**
     * The result is a copy of the adapter's list, so a caller's indexes stay fixed even if the
     * adapter changes while waitFor keeps the looper running.
     */
    private static List<ConversationInfo> messages(ChatActivity chat) {
        return new ArrayList<ConversationInfo>(chat.messageAdapter.getMessages());
    }

    /**
     * This assumes text content; a message whose content is not a TextMessage throws
     * ClassCastException here.
     */
    private static String text(ConversationInfo message) {
        return ((TextMessage) message.getContent()).getText();
    }

    /** The JSON bodies the phone sent over SIP, in order. */
    private static List<JSONObject> sent() throws Exception {
        List<JSONObject> bodies = new ArrayList<JSONObject>();
        // The list covers the recorded sessions from base to the current end, in send order. A
        // payload that is not a JSON object makes the JSONObject constructor throw JSONException,
        // which reaches the caller.
        for (MessagingSession session : Network.getSentMessages().subList(base, Network.getSentMessages().size())) {
            bodies.add(new JSONObject(new String(session.getPayload(), StandardCharsets.UTF_8)));
        }
        return bodies;
    }

    /**
     * A null text matches any body of the given type. optString gives "" for a missing field, so a
     * body with no "text" never matches a non-empty text. Example: for bodies [receipt, text
     * "hello"], countSent("text", "hello") is 1 and countSent("receipt", null) is 1.
     */
    private static int countSent(String type, String text) throws Exception {
        int count = 0;
        for (JSONObject body : sent()) {
            if (type.equals(body.optString("type")) && (text == null || text.equals(body.optString("text")))) {
                count++;
            }
        }
        return count;
    }

    /** The row view of the bubble showing this text. */
    private static View bubble(ChatActivity chat, String text) {
        ListView list = (ListView) chat.findViewById(R.id.lv_sms_body);
        // The ListView builds its child rows from the adapter only after this call, so getChildAt
        // would otherwise find nothing. The loop skips rows without a tv_sms_content view and
        // returns null when no row matches the text exactly.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_sms_content);
            if (content != null && text.equals(content.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sms_content)).setText(text);
    }

    @Test
    public void sendStatusReceiptsIncomingAndResend() throws Exception {
        // Bob's message arrives before the chat exists, so it must come from the stored history
        // when the chat loads.
        MessagingSupport.receiveText("hi there");
        ChatActivity chat = openChat().get();
        waitFor(() -> messages(chat).size() == 1);
        // opening the chat reads Bob's message: a read receipt goes back to him
        waitFor(() -> {
            // BooleanSupplier cannot throw the checked exception of countSent, so it is rethrown
            // as an AssertionError to fail the test.
            try {
                return countSent("receipt", null) >= 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        type(chat, "hello");
        chat.findViewById(R.id.bt_sms_send).performClick();
        // A send empties the input box at once, before the network has answered.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sms_content)).getText().toString());
        // Index 1 follows Bob's message at index 0; the wait also requires the send to have
        // reached SUCCESS.
        waitFor(() -> messages(chat).size() == 2 && messages(chat).get(1).getState() == MessageStatus.SUCCESS);
        assertEquals(1, countSent("text", "hello"));
        waitFor(() -> bubble(chat, "hello") != null);
        assertEquals(chat.getString(R.string.msg_success),
                ((TextView) bubble(chat, "hello").findViewById(R.id.tv_send_text_state)).getText().toString());

        // Bob reads it; then writes while the chat is open
        String uuid = sent().get(sent().size() - 1).getString("fromMsgId");
        MessagingSupport.receive("\"type\":\"receipt\",\"fromMsgIds\":[\"" + uuid + "\"]");
        waitFor(() -> messages(chat).get(1).isRead());
        // This message arrives while the chat is open, so it must be appended live at index 2
        // without reopening.
        MessagingSupport.receiveText("and you?");
        waitFor(() -> messages(chat).size() == 3 && "and you?".equals(text(messages(chat).get(2))));

        // a refused message fails; a tap on it offers the resend, which sends it again
        Network.refuseNextMessage(500, "Server Internal Error");
        type(chat, "again");
        chat.findViewById(R.id.bt_sms_send).performClick();
        waitFor(() -> messages(chat).size() == 4 && messages(chat).get(3).getState() == MessageStatus.FAIL);
        waitFor(() -> bubble(chat, "again") != null);
        // A tap on the failed bubble's text opens a dialog whose message must be the resend text;
        // its positive button sends again.
        bubble(chat, "again").findViewById(R.id.tv_sms_content).performClick();
        AlertDialog resend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.message_resend_text), String.valueOf(shadowOf(resend).getMessage()));
        resend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Two "again" bodies are expected: the refused first attempt and the resend.
        waitFor(() -> {
            try {
                return countSent("text", "again") == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void copyDeleteAndDraft() {
        MessagingSupport.receiveText("copy me");
        MessagingSupport.receiveText("delete me");
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        // Both received messages must be loaded and the rows rendered before the bubbles can be
        // long-pressed.
        waitFor(() -> messages(chat).size() == 2 && bubble(chat, "delete me") != null);

        // A long press opens a list dialog. Item 0 puts the text on the clipboard, which is read
        // back from the primary clip.
        bubble(chat, "copy me").findViewById(R.id.tv_sms_content).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        bubble(chat, "delete me").findViewById(R.id.tv_sms_content).performLongClick();
        // Item 1 of the same dialog deletes the message, leaving one in the adapter.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> messages(chat).size() == 1);

        // the typed text stays as the draft of this chat
        type(chat, "half written");
        // The activity is taken all the way to destroyed. The new chat below must then restore the
        // typed text for the same contact.
        controller.pause().stop().destroy();
        ChatActivity again = openChat().get();
        assertEquals("half written", ((EditText) again.findViewById(R.id.et_sms_content)).getText().toString());
    }

    @Test
    public void olderPagesLoadAtTheTop() {
        // 55 messages are received before the chat opens. That is more than the 50 the first page
        // holds.
        for (int i = 1; i <= 55; i++) {
            MessagingSupport.receiveText("line " + i);
        }
        // The wait is on the SDK history until it holds all 55, so the chat loads from a complete
        // history.
        waitFor(() -> PhoneEngine.getInstance().getContactManager().getHistory(MessagingSupport.bob(), 100, -1L).size() == 55);
        ChatActivity chat = openChat().get();
        // the newest 50 first
        waitFor(() -> messages(chat).size() == 50);
        assertEquals("line 6", text(messages(chat).get(0)));
        // scrolled to the top, the older ones come in above
        ListView list = (ListView) chat.findViewById(R.id.lv_sms_body);
        list.setSelection(0);
        MessagingSupport.flush();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> messages(chat).size() == 55);
        assertEquals("line 1", text(messages(chat).get(0)));
    }
}
