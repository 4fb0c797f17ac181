/*
 * Wraps one native MediaSessionMgr for a call and gives it a numeric id that is unique within the
 * process. The constructor maps the media type, applies static codec and audio defaults, creates
 * the manager, then finds the audio proxy plugins and binds them to this session's id. Most
 * methods forward to the manager and return 0, false or an empty string when there is none. Mute,
 * speaker and hold follow one of two paths: with SLEs2 support they set integer options on the
 * manager and keep the result in fields, and otherwise they drive the audio proxy plugins
 * directly.
 */
package org.fenvavia.ngn.media;

import android.util.Log;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.ngn.services.impl.NgnMediaService;
import org.fenvavia.tinyWRAP.MediaEngine;
import org.fenvavia.tinyWRAP.MediaSessionMgr;
import org.fenvavia.tinyWRAP.ProxyPlugin;
import org.fenvavia.tinyWRAP.tdav_codec_id_t;
import org.fenvavia.tinyWRAP.tmedia_bandwidth_level_t;
import org.fenvavia.tinyWRAP.twrap_media_type_t;

public class MsMediaSession {
	private static final String TAG = NgnMediaService.class.getSimpleName();
	
	/**
	 * Counter shared by all instances. Each full construction pre-increments it, so ids start at 1
	 * and only the no-argument constructor leaves an id of 0.
	 */
	private static long unique_id = 0;
	private long mId;
	/**
	 * Stays null after the no-argument constructor or an unsupported media type, and every method
	 * that uses it checks for null first.
	 */
	private MediaSessionMgr mSessMgr;
	private NgnProxyAudioConsumer mAudioConsumer;
	private NgnProxyAudioProducer mAudioProducer;
	private boolean mConsumersAndProducersInitialzed;
	
	/**
	 * On SLEs2 these flags are the only record of speaker, hold and mute state. On the other path,
	 * mute and speaker may be read from the plugins instead.
	 */
	private boolean mSpeakerOn;
	private boolean mIsHeld;
	private boolean mMuteOn;
	
	public MsMediaSession(){
		
	}
	
	public MsMediaSession(NgnMediaService mediaService, NgnMediaType type, String ipAddress, boolean bDisableSending , boolean bRtcpMuxEnable , boolean bIceEnable){
		// The id is taken before the type check, so an unsupported type still uses up one.
		mId = (++unique_id);
		twrap_media_type_t _type = twrap_media_type_t.twrap_media_none;
	
		 switch(type)
	        {
	            case Audio:
	                {
	                	_type = twrap_media_type_t.twrap_media_audio;
	                    break;
	                }

	            case AudioVideo:
	                {
	                	_type = twrap_media_type_t.twrap_media_audiovideo;
	                    break;
	                }
	                
	            case Video:
	            	{
	            		_type = twrap_media_type_t.twrap_media_video;
	            		break;
	            	}
	            // Any other type returns early, leaving mSessMgr null and no plugins bound. Later
	            // calls then return their fallback values.
	            default:
	            	{
	            		return;
	            	}
	        }
		 
		 // These are static calls on MediaEngine and MediaSessionMgr, not settings on this
		 // instance.
		 MediaEngine.setCodecPriority(tdav_codec_id_t.tdav_codec_id_silk, 15);
		 MediaEngine.setCodecPriority(tdav_codec_id_t.tdav_codec_id_speex_nb, 11);
		 boolean aec = true;
		 boolean ns = false;
		 boolean vad = true;
		 int echo_tail = 200;
		 int echo_skew = NgnEngine.getDefaultEchoSkew();
		 
		 // These defaults are set before the manager is built: a fixed echo tail, the engine's
		 // default skew, gain control off, voice activity detection on, and unrestricted
		 // bandwidth.
		 MediaSessionMgr.defaultsSetEchoTail(echo_tail);
		 MediaSessionMgr.defaultsSetEchoSkew(echo_skew);
		 MediaSessionMgr.defaultsSetAgcEnabled(false);
		 MediaSessionMgr.defaultsSetVadEnabled(vad);
		 MediaSessionMgr.defaultsSetBandwidthLevel(tmedia_bandwidth_level_t.tmedia_bl_unrestricted);
		 
		 // Sending is enabled as the inverse of bDisableSending.
		 mSessMgr = new MediaSessionMgr(mediaService.getMediaEngine(), mId, _type, ipAddress, !bDisableSending, bRtcpMuxEnable, bIceEnable);
		 
		 Log.d(TAG, new StringBuilder().append("Configure AEC[").append(aec).append("/").append(echo_tail).append("] NoiseSuppression[").append(ns).append("], Voice activity detection[").append(vad).append("]").toString());
		 
		 // Unlike the defaults above, these two are set only after the manager exists.
		 MediaSessionMgr.defaultsSetEchoSuppEnabled(aec);
		 MediaSessionMgr.defaultsSetNoiseSuppEnabled(ns);
		 
		 // A video-only session binds no audio plugin here.
		 initializeConsumersAndProducers(type);
	}
	
	/**
	 * Looks up each native audio plugin by its id in NgnProxyPluginMgr and tags the Java wrapper
	 * with this session's id. It returns false only when there is no manager, and true otherwise,
	 * even when no plugin is found.
	 */
	private boolean initializeConsumersAndProducers(NgnMediaType mediaType) {
		Log.d(TAG, "initializeConsumersAndProducers()");
		
		if (mConsumersAndProducersInitialzed) {
			return true;
		}
		if (mSessMgr == null) {
			return false;
		}
		
		boolean bAudio = (mediaType == NgnMediaType.Audio || mediaType == NgnMediaType.AudioVideo);
		
		if (bAudio) {
			ProxyPlugin _audioConsumer = mSessMgr.findProxyPluginConsumer(twrap_media_type_t.twrap_media_audio);
			if(_audioConsumer != null)
			{
				NgnProxyPlugin audioConsumer = NgnProxyPluginMgr.findPlugin(_audioConsumer.getId());
				if(audioConsumer != null)
				{
					this.mAudioConsumer = (NgnProxyAudioConsumer)audioConsumer;
					this.mAudioConsumer.setSipSessionId(getId());
				}
			}
			
			ProxyPlugin _audioProducer = mSessMgr.findProxyPluginProducer(twrap_media_type_t.twrap_media_audio);
			if(_audioProducer != null)
			{
				NgnProxyPlugin audioProducer = NgnProxyPluginMgr.findPlugin(_audioProducer.getId());
				if(audioProducer != null)
				{
					this.mAudioProducer = (NgnProxyAudioProducer)audioProducer;
					this.mAudioProducer.setSipSessionId(getId());
				}
			}
		}
		
		// The flag is set even when a plugin is missing, so a later call does not repeat the
		// lookup.
		mConsumersAndProducersInitialzed = true;
		return true;
	}
	
	/**
	 * Writes the producer's "mute" option as 1 or 0. It returns -1 when there is no manager or
	 * when the manager rejects the option.
	 */
	private int setMute(boolean value)
	{
		int retVal = 0; // 0=success, -1=on error.
		
		if (mSessMgr == null)
		{
			retVal = -1;
		}
		else{
			if (!mSessMgr.producerSetInt32(twrap_media_type_t.twrap_media_audio, "mute", value?1:0))
				retVal = -1;
		}

		return retVal;
	}
	
	public int addRemoteCandidates(String lines)
	{
		int retVal = 0;
		if (mSessMgr != null)
		{
			retVal = mSessMgr.addRemoteCandidates(lines);
		}

		return retVal;
	}
	
	public int addUpdateRelayContext(MsNatContext relayCtx)
	{
		int retVal = 0;
		
		// TURN is configured only when the context has a non-empty server address. Otherwise
		// nothing is sent and 0 is returned. The server and credentials are set before
		// addUpdateRelayContext is called.
		if (mSessMgr != null && relayCtx != null && (relayCtx.getTurnServerAddr() != null &&  relayCtx.getTurnServerAddr().length() > 0)){
				String turnServerIp = relayCtx.getTurnServerAddr();
				int turnServerPort = relayCtx.getTurnServerPort();
				String turnUserName = relayCtx.getUserName();
				String turnPassword = relayCtx.getPassword();
				
				mSessMgr.setTURNServer(turnServerIp, turnServerPort, turnUserName, turnPassword);
				retVal =  mSessMgr.addUpdateRelayContext();

		}

		return retVal;
	}
	
	public void destroy()
	{
		if (mSessMgr != null)
		{
			mSessMgr.delete();
		}
	}
	public int fetchLocalOffer()
	{
		return mSessMgr != null ? mSessMgr.fetchLocalOffer() : 0;
	}
	
	public String fetchMediaStat()
	{
		return mSessMgr != null? mSessMgr.fetchMediaStat() : "";
	}
	
	public int gatherLocalTransportWithNatContext(MsNatContext natContext)
	{
		if (mSessMgr == null)
		{
			return 0;
		}
		
		// A null context skips all STUN and TURN setup and goes straight to gathering.
		if (natContext != null)
		{
			String stunServerIp = natContext.getStunServerAddr();
			int stunServerPort = natContext.getStunServerPort();
			
			// The ICE profile's enum ordinal is sent as the integer profile, so reordering that
			// enum changes the value passed. STUN credentials are passed as null.
			mSessMgr.setSTUNServer(natContext.getIceProfile().ordinal(), stunServerIp, stunServerPort, null, null);
			
			// This is the same non-empty address test that addUpdateRelayContext uses.
			if (natContext.getTurnServerAddr() != null && natContext.getTurnServerAddr().length() > 0)
			{
				String turnServerIp = natContext.getTurnServerAddr();
				int turnServerPort = natContext.getTurnServerPort();
				String turnUserName = natContext.getUserName();
				String turnPassword = natContext.getPassword();

				mSessMgr.setTURNServer(turnServerIp, turnServerPort, turnUserName, turnPassword);
			}
		}
		
		return mSessMgr.gatherLocalTransport();
	}
	
	public long getId()
	{
		return mId;
	}
	
	public boolean isAliveBeforeTimeout(int timeoutMS)
	{
		return (mSessMgr != null ? mSessMgr.isAliveBeforeTimeout(timeoutMS) : false);
	}
	
	/**
	 * With SLEs2 the cached flag is the answer. Otherwise the producer plugin is asked, and the
	 * flag is used when no producer was bound.
	 */
	public boolean isMicrophoneMute() {
		if(NgnEngine.isSLEs2Supported()) {
			return mMuteOn;
		}
		else {
			return mAudioProducer == null ? mMuteOn: mAudioProducer.isOnMute();
		}
    }
	
	public boolean isSpeakerOn(){
		// The consumer plugin is asked only off SLEs2 and only when one was bound.
		if(NgnEngine.isSLEs2Supported() || mAudioConsumer == null) {
			return mSpeakerOn;
		}
		else {
			return this.mAudioConsumer.isSpeakerOn();
		}
	}
	public int processRemoteOffer(String offer)
	{
		return mSessMgr != null ? mSessMgr.processRemoteOffer(offer) : 0;
	}
	
	public boolean sendDTMF(int digit)
	{
		return mSessMgr != null ? mSessMgr.sendDTMF(digit) : false;
	}
	
	public int setAliveTimeout(int timeoutSeconds)
	{
		return mSessMgr != null ? mSessMgr.setAliveTimeout(timeoutSeconds) : 0;
	}
	
	public int setGain(int gain)
	{
		return mSessMgr != null ? mSessMgr.setGain(gain) : 0;
	}
	
	public int setHold(boolean hold)
	{
		if (mSessMgr == null)
		{
			Log.d(TAG, "Failed to hold/resume the session");
			return -1;
		}
		
		// Both the consumer and the producer get the option. Their boolean results are ignored, so
		// 0 is returned whenever a manager exists.
		mSessMgr.consumerSetInt32(twrap_media_type_t.twrap_media_audio, "hold", hold?1:0);
		mSessMgr.producerSetInt32(twrap_media_type_t.twrap_media_audio, "hold", hold?1:0);
		return 0;
	}
	
	public int setMicrophoneMute(boolean bMute) {
		// On SLEs2 the flag changes only if setMute succeeds, so a failure returns -1 and keeps
		// the old state. With neither SLEs2 nor a producer, nothing changes and 0 is still
		// returned.
		if(NgnEngine.isSLEs2Supported()) {
			if (this.setMute(bMute) != 0) {
				return -1;
			}
			mMuteOn = bMute;
		}
		else if(mAudioProducer != null) {
			mAudioProducer.setOnMute(bMute);
			// The flag is read back from the producer rather than copied from bMute.
			mMuteOn = mAudioProducer.isOnMute();
		}
		return 0;
	}
	
	public void setSpeakerphoneOn(boolean on) {
		// On SLEs2 the flag changes only when the consumer accepts "speaker-on", and it stays
		// unchanged when there is no manager. On the other path, each bound plugin is told and the
		// flag is set regardless.
		if(NgnEngine.isSLEs2Supported()) {
			if(mSessMgr != null) {
				if(mSessMgr.consumerSetInt32(twrap_media_type_t.twrap_media_audio, "speaker-on", on ? 1 : 0)){
					mSpeakerOn = on;
				}
			}
		}
		else {
			if(mAudioProducer != null) {
				mAudioProducer.setSpeakerphoneOn(on);
			}
			if(mAudioConsumer != null) {
				mAudioConsumer.setSpeakerphoneOn(on);
			}
			mSpeakerOn = on;
		}
	}
	
	public int start()
	{
		// The cached hold and mute flags are reset before starting, even when there is no manager.
		mIsHeld = false;
		mMuteOn = false;
		return mSessMgr != null ? mSessMgr.start() : 0;
	}
	
	public int startMediaDevice(float codecs, int families) {
		return mSessMgr != null ? mSessMgr.startMediaDevice(codecs, families) : 0;
	}
	
	public int startTransportWithCandidates(String lines)
	{
	 	return mSessMgr != null ? mSessMgr.startTransport(lines) : 0;
	}

	
	public int stop()
	{
		return mSessMgr != null ? mSessMgr.stop() : 0;
	}
	
	public int stopMediaDevice() {
		return mSessMgr != null ? mSessMgr.stopMediaDevice() : 0;
	}
	
	public int stopTransport()
	{
		return mSessMgr != null ? mSessMgr.stopTransport() : 0;
	}
	
	public int toggleHoldResume()
	{
		int retVal = 0; // Success
		if(NgnEngine.isSLEs2Supported()) {
			// The flag is flipped before it is applied. If setHold returns -1 because there is no
			// manager, the flag stays flipped.
			mIsHeld = !mIsHeld;
			retVal = setHold(mIsHeld);
		}
		else {
			if(mAudioConsumer == null)
			{
				retVal = -1;
			}
			else
			{
				// The value read here is the consumer's paused state. For example, paused true
				// leads to setOnPause(false) on the consumer and on the producer, so the producer
				// follows the consumer. Without a consumer, -1 is returned and the producer is
				// left alone.
				boolean bResumed = mAudioConsumer.isPaused();
				mAudioConsumer.setOnPause(!bResumed);
				
				if(mAudioProducer != null)
				{
					mAudioProducer.setOnPause(!bResumed);
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Applies the opposite of the cached flag through setSpeakerphoneOn, which updates the flag.
	 */
	public void toggleSpeakerphone(){
		// On SLEs2 a rejected option leaves mSpeakerOn unchanged, so the next toggle tries the
		// same value again.
		setSpeakerphoneOn(!mSpeakerOn);
	}
}
