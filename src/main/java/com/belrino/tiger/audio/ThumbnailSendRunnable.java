/*
 * Runnable posted to the sender's handler by ThumbnailUploadListener; when run, it passes the
 * prepared send content to the owning sender's listener's onSent.
 */
package com.belrino.tiger.audio;

class ThumbnailSendRunnable implements Runnable {
    final ThumbnailUploadListener listener;
    private final String sendContent;

    ThumbnailSendRunnable(ThumbnailUploadListener listener, String sendContent) {
        super();
        this.listener = listener;
        this.sendContent = sendContent;
    }


    @Override
    public void run() {
        listener.owner.listener.onSent(sendContent);
    }
}
