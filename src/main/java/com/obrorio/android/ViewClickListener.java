/*
 * Closes the video, passing true, whenever the view this listener is attached to is clicked.
 */
package com.obrorio.android;

import android.view.View;

class ViewClickListener implements View.OnClickListener {
    final VideoActivity activity;

    ViewClickListener(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Locking on this listener keeps clicks that share it from running closeVideo
        // concurrently.
        synchronized (this) {
            activity.closeVideo(true);
        }
    }
}
