/*
 * Keeps a process-wide table of media sessions keyed by id and forwards each per-session request
 * to the matching MsMediaSession, next to one MediaEngine that the constructor builds and starts.
 * Callers create a session to get its id, pass that id to the offer, transport, device and control
 * methods, and finally destroy it to drop it from the table. Every read or write of the table
 * holds the table's own lock, and because the map is static that lock is shared by all instances.
 * A lookup that finds no session makes the method return -1, null or false instead of throwing.
 */
package org.fenvavia.ngn.services.impl;

import java.util.HashMap;

import org.fenvavia.ngn.media.MsMediaSession;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.ngn.services.INgnMediaService;
import com.tormerio.log.Logger;
import org.fenvavia.tinyWRAP.MediaEngine;

public class NgnMediaService extends NgnBaseService implements INgnMediaService {
	private static final String TAG = NgnMediaService.class.getSimpleName();
	
	// Media Session
	private static HashMap<Long, MsMediaSession> kSessions = new HashMap<Long, MsMediaSession>();
	
	// Media Engine and Callback
	private MediaEngine mEngine;
	/**
	 * Initialized in the field declaration, so it already exists when the constructor body passes
	 * it to the MediaEngine.
	 */
	private  NgnMediaCallback mMediaCallback = new NgnMediaCallback();

	public NgnMediaService(){
		super();
		
		// Building the engine before calling start() matters, because start() treats a null engine
		// as success and would otherwise start nothing.
		mEngine = new MediaEngine(mMediaCallback);
		start();
	}
	
	private void log(String message) {
		Logger.log(TAG, message);
	}
	
	//
	// Service
	//
	public boolean start() {
		return mEngine != null ? mEngine.start() : true;
	}
	
	/**
	 * Reports true whatever the engine's stop returns.
	 */
	public boolean stop() {
		stopEngineSynchronously();
		return true;
	}

	public boolean stopEngineAsynchronously() {
		return true; // Not yet Implemented
	}

	public boolean stopEngineSynchronously() {
		return mEngine != null ? mEngine.stop() : true;
	}
	
	//
	// Media callback
	//
	public void addListener(IMediaEventListener listener) {
		mMediaCallback.addListener(listener);
	}

	public void removeListener(IMediaEventListener listener) {
		mMediaCallback.removeListener(listener);
	}
	
	//
	// Media Service
	//
	public long createMediaSessionWithMediaType(NgnMediaType eType, String net_transport, boolean nat_firewall, boolean congestion_ctrl, boolean ssl) {
		log("=====MediaService: createMediaSessionWithMediaType=====");
		
		long sessionId = -1;//don't use 0 as default value; 0 mean the first element of array
		synchronized(kSessions){
			// The key is whatever id the new session reports; if that id were already in the map,
			// the older session would be replaced and could no longer be reached here.
			MsMediaSession session = new MsMediaSession(this, eType, net_transport, nat_firewall, congestion_ctrl, ssl);
			kSessions.put(session.getId(), session);
			sessionId = session.getId();
		}
		
		return sessionId;
	}
	
	public int fetchLocalOfferWithSessionId(long sessionId) {
		MsMediaSession session = getSessionWithId(sessionId);
		// Each forwarding method below follows this pattern: the lookup takes the lock only while
		// reading the map, and the session call then runs outside it.
		return session != null ? session.fetchLocalOffer() : -1;
	}
	
	public int addUpdateRelayContextWithSessionId(long sessionId, MsNatContext natContext) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.addUpdateRelayContext(natContext) : -1;
	}
	
	public int gatherLocalTransportWithSessionId(long sessionId, MsNatContext natContext) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.gatherLocalTransportWithNatContext(natContext) : -1;
	}
	
	public int processRemoteOfferWithSessionId(long sessionId, String remoteOffer) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.processRemoteOffer(remoteOffer) : -1;
	}
	
	public int addRemoteCandidatesWithSessionId(long sessionId, String candidatesString) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.addRemoteCandidates(candidatesString) : -1;
	}
	
	public int startTransportWithSessionId(long sessionId, String indexes) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.startTransportWithCandidates(indexes) : -1;
	}
	
	public int startMediaDevice(long sessionId, float fps, int orientation) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.startMediaDevice(fps, orientation) : -1;
	}
	
	public int stopTransportWithSessionId(long sessionId) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.stopTransport() : -1;
	}
	
	public int stopMediaDevice(long sessionId) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.stopMediaDevice() : -1;
	}
	
	public String fecthMediaStat(long sessionId) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.fetchMediaStat() : null;
	}
	
	public int toggleHoldResumeWithSessionId(long sessionId) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.toggleHoldResume() : -1;
	}
	
	public int setMuteWithSessionId(long sessionId, boolean enabled) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.setMicrophoneMute(enabled) : -1;
	}
	
	public int setGainWithSessionId(long sessionId, int gain) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.setGain(gain) : -1;
	}
	
	public boolean sendDTMFWithSessionId(long sessionId, int number){
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.sendDTMF(number) : false;
	}
	
	public int setAliveTimeoutWithSessionId(long sessionId, int sec) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.setAliveTimeout(sec) : -1;
	}
	
	public boolean isAliveWithSessionId(long sessionId, int sec) {
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.isAliveBeforeTimeout(sec) : false;
	}
	
	public int startMediaSession(long sessionId) {
		log("=====MediaService: startMediaSession=====");
		
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.start() : -1;
	}
	
	public int stopMediaSession(long sessionId) {
		log("=====MediaService: stopMediaSession=====");
		
		MsMediaSession session = getSessionWithId(sessionId);
		return session != null ? session.stop() : -1;
	}
	
	public int destroyMediaSession(long sessionId) {
		log("=====MediaService: destroyMediaSession=====");
		
		// The lookup and the removal share one synchronized block, so no other thread can fetch
		// this session between them; the inner lock taken by getSessionWithId is the same monitor,
		// which Java lets the owning thread enter again.
		MsMediaSession session = null;
		synchronized(kSessions){
			session = getSessionWithId(sessionId);
			kSessions.remove(sessionId);
		}
		
		// destroy() runs after the lock is released, so tearing down one session does not block
		// table access for the others.
		if(session != null){
			session.destroy();
		}
		
		// Returns 0 even when no session had this id, so this result cannot tell whether anything
		// was removed.
		return 0;
	}
	
	public MediaEngine getMediaEngine() {
		return mEngine;
	}
	
	public boolean hasSessionWithId(long sessionId) {
		boolean ret = false;
		synchronized(kSessions){
			// Because null is never stored, a null from get means the id is absent.
			ret = (kSessions.get(sessionId) != null);
		}
		
		return ret;
	}
	
	public MsMediaSession getSessionWithId(long sessionId) {
		MsMediaSession session;
		synchronized(kSessions){
			session = kSessions.get(sessionId);
		}
		return session;
	}
	
	/**
	 * Returns true once the call is handed to the session, whatever the session does with it;
	 * false only means the id is unknown.
	 */
	public boolean setSpeakerOn(long sessionId, boolean _bOn) {
		MsMediaSession session;
		synchronized(kSessions){
			session = kSessions.get(sessionId);
		}
		
		if(session == null){
			return false;
		}
		
		session.setSpeakerphoneOn(_bOn);
		return true;
	}
	
	/**
	 * An unknown id also yields false, so false cannot distinguish an unmuted session from a
	 * missing one.
	 */
	public boolean isMicrophoneMute(long sessionId) {
		MsMediaSession session;
		synchronized(kSessions){
			session = kSessions.get(sessionId);
		}
		
		if(session == null){
			return false;
		}
		
		return session.isMicrophoneMute();
	}
	
	public boolean setMicrophoneMute(long sessionId, boolean _bMuted) {
		MsMediaSession session;
		synchronized(kSessions){
			session = kSessions.get(sessionId);
		}
		
		if(session == null){
			return false;
		}
		
		// Unlike setMuteWithSessionId, which returns the session's int result, this drops that
		// result and reports only whether the session existed.
		session.setMicrophoneMute(_bMuted);
		return true;
	}
}
