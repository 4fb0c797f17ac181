package com.zalrano.lion;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;

import com.tormerio.log.Logger2;

/**
 * Process-wide player for the call and message sounds. The incoming call and the incoming message
 * use the device's ringtone and notification sound; the ringback tone and the sent sound are
 * generated tones. Created once by HiTalkApplication.
 */
public class RingtonePlayer {
	private static RingtonePlayer instance;
	private final Context context;
	private Ringtone incomingCallRingtone;
	private ToneGenerator ringbackTone;
	private ToneGenerator messageSentTone;

	private RingtonePlayer(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized RingtonePlayer getOrCreate(Context context) {
		if (instance == null) {
			instance = new RingtonePlayer(context);
		}
		return instance;
	}

	public static synchronized RingtonePlayer getInstance() {
		return instance;
	}

	/**
	 * Starts the sound of the given type. A looping call sound keeps playing until stop2 with the
	 * same type; message sounds play once.
	 */
	public synchronized void play(RingtoneType type, boolean loop) {
		Logger2.debug("play(), type = " + type + ", loop = " + loop);
		switch (type) {
		case RING_INCOMING_CALL:
			stop2(RingtoneType.RING_INCOMING_CALL);
			incomingCallRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			if (incomingCallRingtone != null) {
				if (Build.VERSION.SDK_INT >= 28) {
					incomingCallRingtone.setLooping(loop);
				}
				incomingCallRingtone.play();
			}
			break;
		case RING_RINGBACK_TONE:
			stop2(RingtoneType.RING_RINGBACK_TONE);
			ringbackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 80);
			// The ringback pattern repeats by itself; a single ring lasts about two seconds.
			ringbackTone.startTone(ToneGenerator.TONE_SUP_RINGTONE, loop ? -1 : 2000);
			break;
		case RING_INCOMING_MESSAGE:
			Ringtone messageRingtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (messageRingtone != null) {
				messageRingtone.play();
			}
			break;
		case RING_MESSAGE_SENT:
			if (messageSentTone != null) {
				messageSentTone.release();
			}
			messageSentTone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
			messageSentTone.startTone(ToneGenerator.TONE_PROP_ACK, 200);
			break;
		}
	}

	/**
	 * Stops a looping sound of the given type; stopping a sound that is not playing does nothing.
	 */
	public synchronized void stop2(RingtoneType type) {
		if (RingtoneType.RING_INCOMING_CALL == type && incomingCallRingtone != null) {
			incomingCallRingtone.stop();
			incomingCallRingtone = null;
		} else if (RingtoneType.RING_RINGBACK_TONE == type && ringbackTone != null) {
			ringbackTone.stopTone();
			ringbackTone.release();
			ringbackTone = null;
		}
	}
}
