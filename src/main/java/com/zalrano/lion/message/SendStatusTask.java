/*
 * Applies a send result for one message on the chat screen. Success plays the message-sent tone,
 * and the offline, invalid-recipient and no-network failures each show an alert with an OK button.
 * Every status is then written into the adapter for that message id. The image preview is
 * refreshed when it is showing that same message.
 */
package com.zalrano.lion.message;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneEngine;
import com.zalrano.lion.RingtonePlayer;
import com.zalrano.lion.RingtoneType;

class SendStatusTask implements Runnable {
    final ChatActivity activity;
    private final MessageStatus status;
    private final long messageId;

    SendStatusTask(ChatActivity activity, MessageStatus status, long messageId) {
        this.activity = activity;
        this.status = status;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        switch (status) {
            case SUCCESS:
                RingtonePlayer.getInstance().play(RingtoneType.RING_MESSAGE_SENT, false);
                break;

            case FAIL_LOCAL_USER_OFFLINE:
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                        activity);
                builder.setMessage(R.string.still_connecting_message)
                        .setPositiveButton(R.string.ok, null).show();
                break;

            case FAIL_REMOTE_USER_INVALID:
                android.app.AlertDialog.Builder builder2 = new android.app.AlertDialog.Builder(
                        activity);
                builder2.setMessage(R.string.chat_remote_user_invalid_message)
                        .setNegativeButton(R.string.ok, null).show();
                // An invalid recipient also sets the record service's contact flag to false for
                // the remote number.
                PhoneEngine.getInstance().getRecordService().setContactFlag(activity.remoteNumber, false);
                break;

            case FAIL_NO_NETWORK:
                android.app.AlertDialog.Builder builder4 = new android.app.AlertDialog.Builder(
                        activity);
                builder4.setMessage(R.string.no_network_message).setPositiveButton(
                        R.string.ok, null).show();
                break;
            // Other statuses show nothing but still reach the status update below.
            default:
                break;
        }
        activity.messageAdapter.setMessageStatus(messageId, status);
        // Comparing ids means a status for another message leaves the preview untouched.
        if (messageId == (activity.imagePreview.getCurrentShowMesssageId())) {
            activity.imagePreview.update2();
        }
    }
}
