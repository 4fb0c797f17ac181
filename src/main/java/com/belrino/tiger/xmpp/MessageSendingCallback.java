/*
 * SendCallback that forwards the content reported through onSent to its MessageSendingRunnable2's
 * deliverContent, so that content goes through the same network and connection checks.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.audio.SendCallback;

class MessageSendingCallback
    implements SendCallback
{
	final MessageSendingRunnable2 sender;

    MessageSendingCallback(MessageSendingRunnable2 messageSendingRunnable2)
    {
        super();
        this.sender = messageSendingRunnable2;
    }

    public void onSent(String result)
    {
        Logger2.log("onMessageSendingFinished(), sending content = " + result);
        sender.deliverContent(result);
    }
}
