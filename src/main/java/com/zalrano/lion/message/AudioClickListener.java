/*
 * Handles a tap on an audio message bubble by branching on the message state. A failed or
 * timed-out message is resent when outgoing, or passed to the contact manager when incoming. A
 * sending or sent message is played through the adapter's shared audio player. Along the way it
 * reads and writes adapter state (playingPosition, messages, audioPlayer). It ends by redrawing
 * the list, so the row shows the new playing position and read flag.
 */
package com.zalrano.lion.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AudioMessage;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.PhoneEngine;

import java.io.File;

class AudioClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;
    private final ConversationInfo message;

    AudioClickListener(ChatListAdapter adapter, ConversationInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the message content to be an AudioMessage; any other content type
        // throws ClassCastException.
        AudioMessage audioMessage = (AudioMessage) message.getContent();
        String filePath = audioMessage.getPath();
        switch (message.getState()) {
            case FAIL:
            case FAIL_LOCAL_USER_OFFLINE:
            case FAIL_REMOTE_USER_INVALID:
            case FAIL_NO_NETWORK:
            case FAIL_STORAGE_PROBLEM:
            case TIMEOUT:
                // Outgoing failures go straight to the resend prompt. The storage and file checks
                // below apply only to incoming messages.
                if (message.isOutgoing()) {
                    adapter.listener.redoMessage(message);
                    return;
                } else if (!adapter.isExternalStorageMounted()) {
                    // The 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(v.getContext().getApplicationContext(), R.string.no_sdcard_error, 0).show();
                    return;
                } else if (TextUtils.isEmpty(filePath) || new File(filePath).exists()) {
                    PhoneEngine.getInstance().getContactManager().clearEmails(message);
                    return;
                } else {
                    Toast.makeText(v.getContext().getApplicationContext(), R.string.audio_file_missing, 0).show();
                    return;
                }
            case SENDING:
            case SUCCESS:
                Logger2.debug("onClick(), play audio path = " + message.getContent() + ", View = " + v);
                // If any of the three checks fails, the same toast is shown and playback,
                // analytics and the redraw are all skipped.
                if (TextUtils.isEmpty(filePath) || !adapter.isExternalStorageMounted() || !new File(filePath).exists()) {
                    Toast.makeText(v.getContext().getApplicationContext(), R.string.audio_file_missing, 0).show();
                    return;
                }
                // Outgoing or already-read messages reset playingPosition to -1. An unread
                // incoming message is synced, marked read, and its list index is stored; that
                // index is -1 if messages does not contain it.
                if (message.isOutgoing() || message.isRead()) {
                    adapter.playingPosition = -1;
                } else {
                    PhoneEngine.getInstance().getContactManager().syncEmails(message);
                    message.setRead(true);
                    adapter.playingPosition = adapter.messages.indexOf(message);
                }
                // While the player is playing, playback restarts only for a different path.
                // Example: file A is playing; a tap on B starts B, while a tap on A leaves the
                // player as it is.
                if (adapter.audioPlayer.getState() == PlayState.PLAYING) {
                    adapter.audioPlayer.getState();
                    if (!adapter.audioPlayer.getFilePath().equals(audioMessage.getPath())) {
                        adapter.audioPlayer.startPlayback(audioMessage.getPath(), message.getMessageId(), adapter);
                    }
                } else {
                    adapter.audioPlayer.startPlayback(audioMessage.getPath(), message.getMessageId(), adapter);
                }
                // Analytics and the list redraw run for every tap that gets past the file checks,
                // including one that leaves current playback unchanged.
                MessageAnalytics.trackAudioClicked(message);
                adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }
}
