/*
 * Runnable posted to the sender's handler by FullImageUploadListener; when run, it passes the
 * prepared send content to the owning sender's listener's onSent.
 */
package com.belrino.tiger.audio;

class FullImageSendRunnable implements Runnable {
    final FullImageUploadListener listener;
    private final String sendContent;

    FullImageSendRunnable(FullImageUploadListener listener, String sendContent) {
        super();
        this.listener = listener;
        this.sendContent = sendContent;
    }



    @Override
    public void run() {
        listener.owner.listener.onSent(sendContent);
    }
}
