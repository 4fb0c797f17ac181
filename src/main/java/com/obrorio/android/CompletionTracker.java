package com.obrorio.android;

/**
 * Reports a video's completion once, by firing the completion pixel on its own thread.
 */
class CompletionTracker {
    private final String completionUrl;
    private boolean completionReported;

    CompletionTracker(String completionUrl) {
        this.completionUrl = completionUrl;
    }

    boolean isCompletionReported() {
        return completionReported;
    }

    void reportCompletion() {
        completionReported = true;
        if (completionUrl != null) {
            new Thread(new PixelFirer(completionUrl)).start();
        }
    }
}
