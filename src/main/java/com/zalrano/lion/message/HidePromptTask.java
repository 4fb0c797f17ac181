/*
 * Delayed task that hides the recording prompt if it is still visible and clears tooShort, which
 * lets VoiceRecordTouchListener handle touches again.
 */
package com.zalrano.lion.message;

import android.view.View;

class HidePromptTask implements Runnable {
    final VoiceRecordTouchListener owner;

    HidePromptTask(VoiceRecordTouchListener owner) {
        this.owner = owner;
    }

    public void run() {
        if (owner.promptView.getVisibility() == View.VISIBLE) {
            owner.promptView.setVisibility(View.GONE);
        }
        owner.tooShort = false;
    }
}
