package com.zalrano.lion.message;

import static com.zalrano.lion.message.MessagingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.LionUtils;

import org.fenvavia.tinyWRAP.Network;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The emoticon panel in the chat: its groups, an emoji put into the text, a sticker sent as
 * a message, and the recent group remembering what was picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class EmoticonTest {

    /** The first visible view under root that reacts to a click; clicks it. */
    private static boolean clickFirst(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root.hasOnClickListeners()) {
            root.performClick();
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickFirst(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int countClickable(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int count = root.hasOnClickListeners() ? 1 : 0;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                count += countClickable(((ViewGroup) root).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void emojiIntoTextAndStickerAsMessage() {
        MessagingSupport.signedIn();
        // the first start copies the shipped sticker pack out of the assets
        java.io.File pack = new java.io.File(LionUtils.getStickerDirectory(RuntimeEnvironment.getApplication()), "Lion.zip");
        waitFor(() -> pack.length() > 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("contact", MessagingSupport.bob())).setup().get();
        MessagingSupport.flush();

        chat.findViewById(R.id.tv_emoticonbutton).performClick();
        waitFor(() -> chat.inputBar.isEmoticonKeyboardShown());
        ViewGroup panel = (ViewGroup) ((ViewGroup) chat.findViewById(R.id.chat_emoticon_keyboard_container)).getChildAt(0);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        ViewGroup pages = (ViewGroup) panel.getChildAt(0);
        ViewGroup groupButtons = (ViewGroup) panel.getChildAt(2);
        // recent, emoji and sticker groups, each button followed by a divider
        assertEquals(6, groupButtons.getChildCount());

        // the emoji group: a tap puts the emoji's tag into the text
        clickFirst(groupButtons.getChildAt(2));
        MessagingSupport.flush();
        assertTrue(clickFirst(pages));
        String typed = ((EditText) chat.findViewById(R.id.et_sms_content)).getText().toString();
        assertTrue(typed, typed.startsWith("[") && typed.endsWith("]"));

        // the sticker group: a tap sends the sticker
        int before = Network.getSentMessages().size();
        clickFirst(groupButtons.getChildAt(4));
        MessagingSupport.flush();
        assertTrue(clickFirst(pages));
        waitFor(() -> Network.getSentMessages().size() > before);
        assertTrue(new String(Network.getSentMessages().get(before).getPayload(), StandardCharsets.UTF_8).contains("sticker"));
        waitFor(() -> chat.messageAdapter.getMessages().size() == 1);
        com.belrino.tiger.api.ConversationInfo sticker =
                (com.belrino.tiger.api.ConversationInfo) chat.messageAdapter.getMessages().get(0);
        assertEquals(MessageType.STICKER, sticker.getContent().getType());
        waitFor(() -> sticker.getState() == MessageStatus.SUCCESS
                || ((com.belrino.tiger.api.ConversationInfo) chat.messageAdapter.getMessages().get(0)).getState() == MessageStatus.SUCCESS);

        // the recent group now holds the emoji and the sticker picked
        clickFirst(groupButtons.getChildAt(0));
        MessagingSupport.flush();
        assertEquals(2, countClickable(pages));
    }
}
