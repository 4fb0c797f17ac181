/*
 * Passes a MessageSender's onSent callback to its MessageSendingRunnable, calling sendMessage2
 * with the delivered content and the preparer's current send and preview text.
 */
package com.belrino.tiger.sip;

import com.tormerio.log.Logger2;
import com.belrino.tiger.audio.SendCallback;

class SendingFinishedListener implements SendCallback {
    final MessageSendingRunnable runnable;

    SendingFinishedListener(MessageSendingRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSent(String sendContent) {
        Logger2.debug("onMessageSendingFinished(), sending content = " + sendContent);
        runnable.sendMessage2(runnable.preparer.getSendText(), runnable.preparer.getPreviewText(), sendContent);
    }
}
