/*
 * Receives media events from the native wrapper through the MediaCallback override and turns them
 * into NgnEventArgs for registered listeners. OnEvent sorts each event by type. Engine events map
 * a wrapper code to an NgnMediaEngineEventTypes value and go out under the engine action. Session
 * and stream events map to an NgnMediaSessionEventTypes value, carrying the call session id,
 * phrase and SDP, and go out under the session action. The listener list is guarded by the
 * object's own monitor, which add, remove and dispatch all share, so listeners run while that lock
 * is held.
 */
package org.fenvavia.ngn.services.impl;

import java.util.ArrayList;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnMediaEngineEventArgs;
import org.fenvavia.ngn.events.NgnMediaEngineEventTypes;
import org.fenvavia.ngn.events.NgnMediaSessionEventArgs;
import org.fenvavia.ngn.events.NgnMediaSessionEventTypes;
import org.fenvavia.ngn.services.INgnMediaService;
import com.tormerio.log.Logger;
import org.fenvavia.tinyWRAP.MediaCallback;
import org.fenvavia.tinyWRAP.MediaEvent;
import org.fenvavia.tinyWRAP.tmedia_event_code_t;
import org.fenvavia.tinyWRAP.tmedia_event_type_t;

public class NgnMediaCallback extends MediaCallback {
	/**
	 * Guarded by synchronized(this); duplicates are allowed, and removeListener drops only the
	 * first matching entry, as ArrayList.remove does.
	 */
	private ArrayList<INgnMediaService.IMediaEventListener> mediaListeners;
	private final static String TAG = NgnMediaCallback.class.getSimpleName();
	
	private void log(String message){
		Logger.log(TAG, message);
	}
	
	public NgnMediaCallback(){
		mediaListeners = new ArrayList<INgnMediaService.IMediaEventListener>();
	}
	
	/**
	 * Listeners run in registration order while the lock is held, so add and remove calls from
	 * other threads wait until dispatch finishes.
	 */
	private void notifyListeners(String action,NgnEventArgs args){
		synchronized(this){
			for (INgnMediaService.IMediaEventListener listener : mediaListeners) {
				listener.onMediaEvent(action, args);
			}
		}
	}
	
	public void addListener(INgnMediaService.IMediaEventListener listener){
		synchronized(this){
			mediaListeners.add(listener);
		}
	}
	public void removeListener(INgnMediaService.IMediaEventListener listener){
		synchronized(this){
			mediaListeners.remove(listener);
		}
	}
	
	@Override
	public int OnEvent(MediaEvent event) {
		
		// Stays 0 for every type not handled below, so unknown events are only logged and then
		// dropped.
		int result = 0;
		tmedia_event_type_t type = event.getType();
		
		log("OnEvent(), type = " + type.toString());

		
		switch (type) {
		case tmedia_event_type_event_engine:
			result = handleEngineEvent(event);
			break;
		// Session and stream events fall through to the same handler, so both go out under the
		// session action.
		case tmedia_event_type_event_session:
		case tmedia_event_type_event_stream:	
			result = handleSessionAndStreamEvent(event);
			break;
		default:
			break;

		}

		return result;
	}
	
	private int handleEngineEvent(MediaEvent mediaEvent){
		int result = 0;
		String phrase = mediaEvent.getPhrase();
		tmedia_event_code_t type = mediaEvent.getCode();
		
		// Codes outside the four engine codes keep ENGINE_EVENT_NONE, but listeners are still
		// notified.
		NgnMediaEngineEventTypes eventType = NgnMediaEngineEventTypes.ENGINE_EVENT_NONE;

		switch(type){
		case tmedia_event_code_engine_started:
			eventType = NgnMediaEngineEventTypes.ENGINE_START_OK;
			break;
		case tmedia_event_code_engine_stopped:
			eventType = NgnMediaEngineEventTypes.ENGINE_STOP_OK;
			break;
		case tmedia_event_code_engine_failed_to_start:
			eventType = NgnMediaEngineEventTypes.ENGINE_START_NOK;
			break;
		case tmedia_event_code_engine_failed_to_stop:
			eventType = NgnMediaEngineEventTypes.ENGINE_STOP_NOK;
			break;
		default:
			break;
		}
		
		NgnMediaEngineEventArgs args = new NgnMediaEngineEventArgs(eventType,phrase);
		
		notifyListeners(NgnMediaEngineEventArgs.ACTION_ENGINE_EVENT, args);
		// Always 0; engine events report success or failure only through the event type sent to
		// listeners.
		return result;
	}
	
	private int handleSessionAndStreamEvent(MediaEvent mediaEvent){
		int result = 0;
		
		// An event without a media session returns -1 and notifies no listener.
		if (mediaEvent.getMediaSession() == null) {
			log("handleSessionAndStreamEvent(), media session manager is null");
			result = -1;
		} else {
			String phrase = mediaEvent.getPhrase();
			tmedia_event_code_t type = mediaEvent.getCode();
			String sdpRemote = mediaEvent.getSdp();
			
			// Any code not matched below is still dispatched, as MS_EVENT_NONE with the same id,
			// phrase and SDP.
			NgnMediaSessionEventTypes eventType = NgnMediaSessionEventTypes.MS_EVENT_NONE;
	        // Listeners receive this call session id rather than the media session object.
	        long callSessionId = mediaEvent.getCallSessionId();
	        
			switch (type) {

			case tmedia_event_local_payload_failed:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_LOCAL_PAYLOAD_FAILED;
				break;
			case tmedia_event_remote_payloads_not_matched:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_REMOTE_PAYLOADS_NOT_MATCHED;
				break;
			case tmedia_event_remote_candidates_failed:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_REMOTE_CANDIDATES_FAILED;
				break;
			case tmedia_event_ice_transport_failed:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_TRANSPORT_FAILED;
				break;

			case tmedia_event_local_payload_ready:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_LOCAL_PAYLOAD_READY;
				break;
			case tmedia_event_local_candidate_ready:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_LOCAL_CANDIDATE_READY;
				break;
			case tmedia_event_remote_payloads_matched:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_REMOTE_PAYLOADS_MATCHED;
				break;

			case tmedia_event_remote_candidates_ready:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_REMOTE_CANDIDATES_READY;
				break;
			case tmedia_event_ice_transport_ready:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_TRANSPORT_READY;
				break;
			case tmedia_event_ice_media_ready:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_MEDIA_READY;
				break;

			case tmedia_event_stream_deactive:
				eventType = NgnMediaSessionEventTypes.MS_EVENT_STREAM_DEACTIVE;
				break;

			default:
				break;
			}
			
			NgnMediaSessionEventArgs args = new NgnMediaSessionEventArgs(callSessionId, eventType,phrase,sdpRemote);
			notifyListeners(NgnMediaSessionEventArgs.ACTION_SESSION_EVENT, args);
			
		}
		return result;
	}

}
