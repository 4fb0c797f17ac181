package org.fenvavia.ngn;

import android.content.Context;
import android.util.Log;

import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnMediaService;
import org.fenvavia.ngn.services.INgnNetworkService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.services.impl.NgnConfigurationService;
import org.fenvavia.ngn.services.impl.NgnMediaService;
import org.fenvavia.ngn.services.impl.NgnNetworkService;
import org.fenvavia.ngn.services.impl.NgnSipService;

/**
 * The one engine: owns the configuration, network, SIP and media services. Services are built on
 * first use, configuration and network first, since the SIP service reads both from the engine
 * while it is built; start() starts them all.
 */
public class NgnEngine {
	private static final String TAG = NgnEngine.class.getSimpleName();

	private static NgnEngine sInstance;
	private static Context sContext;

	private boolean mStarted;
	private INgnConfigurationService mConfigurationService;
	private INgnNetworkService mNetworkService;
	private INgnSipService mSipService;
	private INgnMediaService mMediaService;

	private NgnEngine() {
	}

	public static synchronized NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NgnEngine();
		}
		return sInstance;
	}

	/**
	 * Gives the engine the application context its services read settings and network state from.
	 */
	public static synchronized NgnEngine getInstance(Context context) {
		if (sContext == null && context != null) {
			sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return getInstance();
	}

	/**
	 * Echo skew (ms) between the played and the recorded audio; the engine's device path needs none.
	 */
	public static int getDefaultEchoSkew() {
		return 0;
	}

	/**
	 * Whether the native media engine drives the audio device itself (OpenSL ES), so mute, speaker
	 * and hold go to the media session rather than to Java proxy plugins.
	 */
	public static boolean isSLEs2Supported() {
		return true;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	public synchronized boolean start() {
		if (mStarted) {
			return true;
		}
		boolean ret = getConfigurationService().start();
		ret &= getNetworkService().start();
		ret &= getSipService().start();
		ret &= getMediaService().start();
		mStarted = ret;
		Log.d(TAG, "start() = " + ret);
		return ret;
	}

	public synchronized INgnConfigurationService getConfigurationService() {
		if (mConfigurationService == null) {
			mConfigurationService = new NgnConfigurationService(sContext);
		}
		return mConfigurationService;
	}

	public synchronized INgnNetworkService getNetworkService() {
		if (mNetworkService == null) {
			mNetworkService = new NgnNetworkService();
		}
		return mNetworkService;
	}

	public synchronized INgnSipService getSipService() {
		if (mSipService == null) {
			getConfigurationService();
			getNetworkService();
			mSipService = new NgnSipService();
		}
		return mSipService;
	}

	public synchronized INgnMediaService getMediaService() {
		if (mMediaService == null) {
			mMediaService = new NgnMediaService();
		}
		return mMediaService;
	}
}
