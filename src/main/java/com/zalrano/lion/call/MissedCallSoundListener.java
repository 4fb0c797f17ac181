/*
 * Plays the missed-call sound once SoundPool reports that it has finished loading.
 */
package com.zalrano.lion.call;

import android.media.SoundPool;

class MissedCallSoundListener implements SoundPool.OnLoadCompleteListener {
	
    final CallStateHandler callHandler;

    MissedCallSoundListener(CallStateHandler handler){
        callHandler = handler;
    }
    
    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status){
    	// Plays at full volume on both channels, with priority 0, no loop and normal rate. The
    	// load status is not checked.
    	soundPool.play(sampleId, 1.0F, 1.0F, 0, 0, 1.0F);
    }
}
