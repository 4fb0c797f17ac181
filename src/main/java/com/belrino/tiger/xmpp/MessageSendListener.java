/*
 * SendCallback that hands each sent content string to the owner's sendMessage3, calling it
 * directly on the callback's thread rather than posting it.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.audio.SendCallback;

class MessageSendListener implements SendCallback {
    final MessageSendingRunnable owner;
    
    MessageSendListener(MessageSendingRunnable owner) {
        this.owner = owner;
    }
    
    @Override
    public void onSent(String sendingContent) {
        Logger2.debug("onMessageSendingFinished(), sending content = " + sendingContent);
        owner.sendMessage3(sendingContent);        
    }
}
