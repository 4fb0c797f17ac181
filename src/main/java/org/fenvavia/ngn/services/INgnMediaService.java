/*
 * Declares the media service. It covers listener registration for media events, access to the
 * underlying MediaEngine, and stopping the engine either synchronously or asynchronously. It also
 * covers per-session operations: createMediaSessionWithMediaType returns a long, and every other
 * session method takes a long session id. Those operations include transport gathering with a
 * MsNatContext, offer exchange, remote candidates, device and session start and stop, mute, gain,
 * DTMF, hold, statistics and destroyMediaSession.
 */
package org.fenvavia.ngn.services;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.tinyWRAP.MediaEngine;

public interface INgnMediaService extends INgnBaseService {

	/**
	 * Receives each media event as an action string plus event arguments; NgnMediaCallback passes
	 * action constants taken from the engine and session event argument classes.
	 */
	interface IMediaEventListener {
	    void onMediaEvent(String action, NgnEventArgs args);
	}

	void addListener(IMediaEventListener listener);
	void removeListener(IMediaEventListener listener);
	
	MediaEngine getMediaEngine();
	
	boolean stopEngineSynchronously();
	boolean stopEngineAsynchronously();
	
		
		int addRemoteCandidatesWithSessionId(long mediaSessionId, String remoteCandidates);

		/**
		 * Takes the same MsNatContext type as gatherLocalTransportWithSessionId, here to add or
		 * update relay settings on an existing session.
		 */
		int addUpdateRelayContextWithSessionId(long mediaSessionId, MsNatContext relayContext);

		boolean isAliveWithSessionId(long mediaSessionId, int timeout);

		int setAliveTimeoutWithSessionId(long mediaSessionId, int timeout);

		int setMuteWithSessionId(long mediaSessionId, boolean mute);
		
		String fecthMediaStat(long mediaSessionId);

		int gatherLocalTransportWithSessionId(long mediaSessionId, MsNatContext relayContext);

		boolean setMicrophoneMute(long mediaSessionId, boolean mute);

		int fetchLocalOfferWithSessionId(long mediaSessionId);

		int processRemoteOfferWithSessionId(long mediaSessionId, String remoteOffer);

		int setGainWithSessionId(long mediaSessionId, int gain);

		boolean sendDTMFWithSessionId(long mediaSessionId, int dtmf);

		boolean setSpeakerOn(long mediaSessionId, boolean speakerOn);

		int toggleHoldResumeWithSessionId(long mediaSessionId);

		int startTransportWithSessionId(long mediaSessionId, String transportName);
		int stopTransportWithSessionId(long mediaSessionId);

		
		long createMediaSessionWithMediaType(NgnMediaType mediaType, String remoteParty,
				boolean createNewTransport, boolean useSecureSrtp,
				boolean hasVideo);

		boolean isMicrophoneMute(long mediaSessionId);

		int startMediaDevice(long mediaSessionId, float gain, int frameDurationMs);

		int startMediaSession(long mediaSessionId);
		

		int stopMediaDevice(long mediaSessionId);

		int stopMediaSession(long mediaSessionId);
		
		int destroyMediaSession(long mediaSessionId);

}
