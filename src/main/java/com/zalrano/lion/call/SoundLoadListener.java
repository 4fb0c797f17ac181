/*
 * Plays each sample as soon as the pool reports it loaded: full volume on both channels, priority
 * 0, no loop, normal rate.
 */
package com.zalrano.lion.call;

import android.media.SoundPool;

class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final CallActivity activity;

    SoundLoadListener(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
    }
}
