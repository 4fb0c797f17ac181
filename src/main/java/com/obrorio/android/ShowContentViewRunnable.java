/*
 * Switches the activity's content to its endcap view; setContentView must run on the UI thread.
 */
package com.obrorio.android;

class ShowContentViewRunnable implements Runnable {
    final VideoActivity activity;

    ShowContentViewRunnable(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setContentView(activity.endcapView);
    }
}
