/*
 * Runnable that passes one content string to the owner's sendMessage3 when run, the posted
 * counterpart of MessageSendListener's direct call.
 */
package com.belrino.tiger.xmpp;

class SendFinishedNotifier implements Runnable {
    final MessageSendingRunnable owner;
    
    private final String content;
    
    SendFinishedNotifier(MessageSendingRunnable owner, String content) {
        this.owner = owner;
        this.content = content;
    }
    
    @Override
    public void run() {
        owner.sendMessage3(content);
    }
}
