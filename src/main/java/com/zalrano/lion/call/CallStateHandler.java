/*
 * Drives what the phone does as a call changes state: ringtones, wake locks, the in-call
 * notification, a caller lookup and the call screen. getInstance creates a single instance, which
 * registers itself with the call manager. onSessionChanged either attaches it to the session and
 * applies the current state, or plays a missed-call sound. An attached session reports later
 * changes as message 100, with the session in obj, and handleMessage routes that to
 * updateCallState. Each lock taken in the RINGING, DIALING, CONNECTING or ACTIVE branches is
 * released by the IDLE branch, which also detaches the handler.
 */
package com.zalrano.lion.call;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.NotificationHelper;
import com.zalrano.lion.RingtonePlayer;
import com.zalrano.lion.RingtoneType;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallListener;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.PhoneEngine;

public class CallStateHandler extends Handler implements CallListener {
    /**
     * Holds the one instance. The context passed when it is first built is kept, and contexts
     * passed to later getInstance calls are ignored.
     */
    private static CallStateHandler sInstance;
    private Context context;
    private PowerManager.WakeLock screenWakeLock;
    private PowerManager.WakeLock proximityWakeLock;

    /**
     * Private so that getInstance is the only way to build the handler, which keeps a single
     * listener registered with the call manager.
     */
    private CallStateHandler(Context context){
        super();
        PowerManager powerManager;
        this.context = context;
        PhoneEngine.getInstance().getCallManager().addCallListener(this);
        powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP | FULL_WAKE_LOCK
        screenWakeLock = powerManager.newWakeLock(268435482, "SCREEN_LIGHT_WAKELOCK");
        // PROXIMITY_SCREEN_OFF_WAKE_LOCK
        proximityWakeLock = powerManager.newWakeLock(32, "PROXIMITY_WAKELOCK");
    }

    /**
     * The isHeld check stops repeated DIALING, CONNECTING and ACTIVE updates from taking the lock
     * more than once, so the single release in IDLE frees it.
     */
    private void acquireProximityLock(){
        if ((proximityWakeLock != null) && (!proximityWakeLock.isHeld()))
            proximityWakeLock.acquire();
    }

     private void updateCallState(CallSession call){
        if (call != null) {
            Logger2.debug("update(), call state = " + call.getState());
            switch (call.getState()) {
            default:
                break;

            case ACTIVE:
            case CONNECTING:
                acquireProximityLock();
                RingtonePlayer.getInstance().stop2(RingtoneType.RING_INCOMING_CALL);
                RingtonePlayer.getInstance().stop2(RingtoneType.RING_RINGBACK_TONE);
                break;
            
            // Ends all of the call's effects in one place: it stops both tones, drops both wake
            // locks and detaches, so no more state messages for this call reach the handler.
            case IDLE:
                NotificationHelper.getInstance().cancelInCallNotificationIfInactive();
                RingtonePlayer.getInstance().stop2(RingtoneType.RING_INCOMING_CALL);
                RingtonePlayer.getInstance().stop2(RingtoneType.RING_RINGBACK_TONE);
                releaseProximityLock();
                releaseScreenLock();
                call.detachHandler(this);
                break;
            
            case DIALING:
                acquireProximityLock();
                break;
            
            // Outgoing calls get the ringback tone and incoming calls the ring. Both keep playing
            // until an ACTIVE, CONNECTING or IDLE update stops them.
            case RINGING:
                if(call.isOutgoing()){
                    RingtonePlayer.getInstance().play(RingtoneType.RING_RINGBACK_TONE, true);
                }else {
                    RingtonePlayer.getInstance().play(RingtoneType.RING_INCOMING_CALL, true);
                }
                acquireScreenLock();
                startContactLookup(call);
                break;
            }
        }
    }

    /**
     * Releases only when held, so an IDLE update for a call that never reached a locking state
     * does not release a lock it never took.
     */
    private void releaseProximityLock(){
        if ((proximityWakeLock != null) && (proximityWakeLock.isHeld()))
            proximityWakeLock.release();
    }

    /**
     * The lookup runs on its own thread, not on this handler's thread, and updates the
     * notification when it finishes.
     */
    private void startContactLookup(CallSession call){
        new Thread (new ContactLookupTask2(this, call)).start();
    }

    private void acquireScreenLock(){
        if ((screenWakeLock != null) && (!screenWakeLock.isHeld()))
            screenWakeLock.acquire();
    }

    private void releaseScreenLock(){
        if ((screenWakeLock != null) && (screenWakeLock.isHeld()))
            screenWakeLock.release();
    }

    @Override
    public void onSessionChanged(CallSession call) {
        Logger2.debug("onCallCreated(), call = " + call);
        
        // An inactive call with quality 11 only plays the missed-call sound
        if (call.getState().isActive() || 11 != call.getQuality()) {
        	// Attaching lets later state changes reach handleMessage. The direct call below
        	// applies the current state at once.
        	call.attachHandler(this);
            updateCallState(call);
            // Only incoming calls open the call screen here. FLAG_ACTIVITY_NEW_TASK is needed
            // because the stored context may not be an activity.
            if(!call.isOutgoing()){
                Intent intent = new Intent(context, CallActivity.class);
                // FLAG_ACTIVITY_NEW_TASK
                intent.setFlags(268435456);
                context.startActivity(intent);
            }
        } else {
            // Loading is asynchronous, so the sound plays from the load-complete listener rather
            // than right after load.
            SoundPool soundPool = new SoundPool(1, 0, 0);
            soundPool.setOnLoadCompleteListener(new MissedCallSoundListener(this));
            soundPool.load(context, R.raw.lion_audio_call_missed, 0);
        }
    }

     /**
      * Synchronized so that two callers arriving first cannot each build an instance and register
      * two listeners.
      */
     public static synchronized CallStateHandler getInstance(Context context){
        if (sInstance == null){
            sInstance = new CallStateHandler(context);
        }
        return sInstance;
    }

    @Override
    public void handleMessage(Message message){
        switch (message.what) {
        // Message 100 carries the CallSession in obj. Other codes are ignored.
        case 100:
            updateCallState((CallSession)message.obj);
            break;
        }
    }
}
