package com.zalrano.lion.message;

import static com.zalrano.lion.message.MessagingSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.MessageType;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;

import org.fenvavia.tinyWRAP.Network;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice messages: hold to talk (the recording time reaches the button's listener, so short
 * clips are refused), slide up to cancel, release to send; playback goes on to the next unread clip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class VoiceTest {

    /** The microphone: 8 kHz of a tone, delivered in real time. */
    private static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = (short) (1000 * Math.sin(i / 4.0));
            }
            try {
                Thread.sleep(size / 8);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }
    };

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Holds the talk button for about the given time, slides to endY and lets go. */
    private static void hold(ChatActivity chat, long millis, float endY) {
        View talk = chat.findViewById(R.id.iv_send_voice);
        touch(talk, MotionEvent.ACTION_DOWN, 300);
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
        if (endY != 300) {
            touch(talk, MotionEvent.ACTION_MOVE, endY);
        }
        touch(talk, MotionEvent.ACTION_UP, endY);
    }

    private static List<ConversationInfo> messages(ChatActivity chat) {
        return new ArrayList<ConversationInfo>(chat.messageAdapter.getMessages());
    }

    private static int audioSent() {
        int count = 0;
        for (org.fenvavia.tinyWRAP.MessagingSession session : Network.getSentMessages()) {
            if (new String(session.getPayload(), StandardCharsets.UTF_8).contains("\"audio\"")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void holdToTalkCancelSendAndPlayOn() throws Exception {
        ShadowAudioRecord.setSource(MICROPHONE);
        MessagingSupport.signedIn();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("contact", MessagingSupport.bob())).setup().get();
        MessagingSupport.flush();
        chat.findViewById(R.id.iv_select_voice).performClick();
        TextView time = (TextView) chat.findViewById(R.id.tv_audio_recording_time);

        // a tap is too short to send
        hold(chat, 100, 300);
        assertEquals(chat.getString(R.string.audio_too_short), time.getText().toString());
        long end = System.currentTimeMillis() + 1100;
        waitFor(() -> System.currentTimeMillis() >= end);

        // sliding up past the limit cancels: nothing is sent (the chat below holds one clip only)
        hold(chat, 1200, 100);
        assertEquals(View.GONE, chat.findViewById(R.id.rl_recoder_tips).getVisibility());
        // held long enough: the recording time is shown, and the clip is sent on release
        hold(chat, 1500, 300);
        waitFor(() -> audioSent() == 1);
        assertTrue(time.getText().toString().endsWith("s"));
        waitFor(() -> messages(chat).size() == 1 && messages(chat).get(0).getState() == MessageStatus.SUCCESS);
        assertEquals(MessageType.AUDIO, messages(chat).get(0).getContent().getType());

        // Bob answers with two clips; playing the first goes on to the second
        JSONObject clip = null;
        for (org.fenvavia.tinyWRAP.MessagingSession session : Network.getSentMessages()) {
            String payload = new String(session.getPayload(), StandardCharsets.UTF_8);
            if (payload.contains("\"audio\"")) {
                clip = new JSONObject(payload);
            }
        }
        clip.remove("fromMsgId");
        String fields = clip.toString().substring(1, clip.toString().length() - 1);
        MessagingSupport.receive(fields);
        MessagingSupport.receive(fields);
        waitFor(() -> messages(chat).size() == 3 && messages(chat).get(1).getState() == MessageStatus.SUCCESS
                && messages(chat).get(2).getState() == MessageStatus.SUCCESS);
        receivedClips(chat).get(0).performClick();
        MessagingSupport.flush();
        // playback started: the first clip animates (the player's start callback)
        assertEquals(0, playing(chat));
        // when it ends, the player's finish callback goes on to the second, unheard clip
        waitFor(() -> messages(chat).get(2).isRead());
        waitFor(() -> VoiceMessageManager.getInstance().getState() == PlayState.STOPPED && playing(chat) == -1);
    }

    /** The bubbles of Bob's clips, in order. */
    private static List<View> receivedClips(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.lv_sms_body);
        shadowOf(list).populateItems();
        List<View> clips = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View bubble = list.getChildAt(i).findViewById(R.id.ll_chat_receive_audio);
            if (bubble != null) {
                clips.add(bubble);
            }
        }
        return clips;
    }

    /** Which of Bob's clips the chat draws with the playing animation; -1 for none. */
    private static int playing(ChatActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.lv_sms_body);
        int clip = 0;
        for (int i = 0; i < chat.messageAdapter.getCount(); i++) {
            ImageView progress = (ImageView) chat.messageAdapter.getView(i, null, list).findViewById(R.id.iv_receive_audio_progress);
            if (progress != null) {
                if (((AnimationDrawable) progress.getDrawable()).isRunning()) {
                    return clip;
                }
                clip++;
            }
        }
        return -1;
    }
}
