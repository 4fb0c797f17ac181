/*
 * Handles a tap on a transfer message row by state, but only while external storage is mounted. A
 * failed or timed-out outgoing message goes to the resend prompt, and a failed incoming one goes
 * to the contact manager's clearEmails. A message that is sending, sent or downloading goes to the
 * listener's message action, then image analytics, then clearEmails. Any other state does nothing.
 */
package com.zalrano.lion.message;

import android.view.View;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.PhoneEngine;

class TransferClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;
    private final ConversationInfo message;

    TransferClickListener(ChatListAdapter adapter, ConversationInfo message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View v) {
        // Without mounted storage, only a short toast is shown and the message state is never
        // read.
        if (adapter.isExternalStorageMounted()) {
            switch (message.getState()) {
                case FAIL:
                case FAIL_LOCAL_USER_OFFLINE:
                case FAIL_REMOTE_USER_INVALID:
                case FAIL_NO_NETWORK:
                case FAIL_STORAGE_PROBLEM:
                case TIMEOUT:
                    if (message.isOutgoing()) {
                        adapter.listener.redoMessage(message);
                        // The break leads to the return after the switch, so this case exits just
                        // like the others.
                        break;
                    }
                    PhoneEngine.getInstance().getContactManager().clearEmails(message);
                    return;
                case SENDING:
                case SUCCESS:
                case DOWNLOADING:
                    adapter.listener.onMessageAction(message);
                    MessageAnalytics.trackImageClicked(message);
                    PhoneEngine.getInstance().getContactManager().clearEmails(message);
                    return;
                default:
                    break;
            }
            return;
        }
        Toast.makeText(v.getContext().getApplicationContext(), R.string.no_sdcard_error, 0).show();
    }
}
