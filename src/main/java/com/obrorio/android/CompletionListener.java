/*
 * Reports playback completion to the activity's tracker at most once per check, then shows the
 * endcap whenever playback finishes.
 */
package com.obrorio.android;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoActivity activity;

    CompletionListener(VideoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (!activity.tracker.isCompletionReported())
            activity.tracker.reportCompletion();
        activity.showEndcap();
    }
}
