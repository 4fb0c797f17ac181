/*
 * Runs SIP registration and call control on top of a single NgnSipStack and a single
 * NgnRegistrationSession, both built lazily by register(). register copies the given preferences
 * into mPreferences, creates or reconfigures the stack from them and from the configuration
 * service, starts it, and sends REGISTER. Call and message methods only go ahead once the
 * registration session is connected, and they hand work to NgnAVSession or NgnMessagingSession,
 * which look sessions up by numeric id. Stack events reach listeners through mSipCallback.
 * Subscription, presence, XCAP, codec, mute, speaker and data-channel methods return fixed values
 * without doing any work.
 */
package org.fenvavia.ngn.services.impl;

import android.os.ConditionVariable;
import android.util.Log;

import java.util.UUID;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.services.INgnNetworkService;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnMessagingSession;
import org.fenvavia.ngn.sip.NgnPresenceStatus;
import org.fenvavia.ngn.sip.NgnRegistrationSession;
import org.fenvavia.ngn.sip.NgnSipPrefrences;
import org.fenvavia.ngn.sip.NgnSipSession;
import org.fenvavia.ngn.sip.NgnSipStack;
import org.fenvavia.ngn.utils.NgnConfigurationEntry;
import org.fenvavia.tinyWRAP.DDebugCallback;
import org.fenvavia.tinyWRAP.OptionsSession;
import org.fenvavia.tinyWRAP.SipStack;
import org.fenvavia.tinyWRAP.tinyWRAPConstants;

/**
 * Implementing tinyWRAPConstants lets the wrapper's constants be used without qualification.
 */
public class NgnSipService extends NgnBaseService implements INgnSipService, tinyWRAPConstants
{
	private static final String TAG = NgnSipService.class.getSimpleName();

	// Callback
	private final NgnSipCallback mSipCallback;
	// SIP preferences
	private final NgnSipPrefrences mPreferences;
	// Registration Session
	private NgnRegistrationSession mRegSession;
	// Configuration Service
	private final INgnConfigurationService mConfigurationService;
	// Network Service
	private final INgnNetworkService mNetworkService;

	// Sip Stack
	private NgnSipStack mSipStack;
	// Condition to avoid broken AoR HACK
	private ConditionVariable mCondHackAoR;


	/**
	 * The configuration and network services are read from the engine singleton once, so the
	 * engine must be able to supply them before this service is constructed; the callback receives
	 * this instance so stack events can be routed back.
	 */
	public NgnSipService()
	{
		super();
		mSipCallback = new NgnSipCallback(this);
		mPreferences = new NgnSipPrefrences();

		mConfigurationService = NgnEngine.getInstance().getConfigurationService();
		mNetworkService = NgnEngine.getInstance().getNetworkService();
	}

	

	/**
	 * Listeners are kept by the callback, which is the object the stack reports events to.
	 */
	@Override
	public void addListener(ISipEventListener Listener) {
		mSipCallback.addListener(Listener);
	}

	@Override
	public void removeListener(ISipEventListener Listener) {
		mSipCallback.removeListener(Listener);
	}

	/**
	 * With a connected session only a fresh REGISTER is sent on the existing session, and its
	 * result is returned. Otherwise the full register() is replayed with the stored preferences,
	 * but its result is not passed on, so that path returns false. mPreferences is final and never
	 * null, so the else branch always runs when the session exists but is not connected. Before
	 * the first register() nothing happens.
	 */
	@Override
	public boolean reRegister() {
		boolean ret = false;

		Log.d(TAG, "re-register()");
		if (mRegSession != null) {
			if (mRegSession.isConnected()) {
				ret = mRegSession.register();
			} else if (mPreferences != null) {
				Log.d(TAG, "re-registerIdentity()");
				register(mPreferences);
			}
		}

		return ret;
	}

	/**
	 * Before any register() has created the session, the state is NONE.
	 */
	@Override
	public NgnSipSession.ConnectionState getRegistrationState() {
		return (mRegSession != null) ? mRegSession.getConnectionState() : NgnSipSession.ConnectionState.NONE;
	}

	@Override
	public boolean isRegistered() {
		return (mRegSession != null) ? mRegSession.isConnected() : false;
	}

	@Override
	public NgnSipStack getSipStack() {
		return mSipStack;
	}

	/**
	 * Identity accessors are placeholders: the getter returns null and the setter ignores its
	 * argument.
	 */
	@Override
	public String getDefaultIdentity() {
		return null;
	}

	@Override
	public void setDefaultIdentity(String Identity) {
		
	}

	/**
	 * Builds a new object from configuration on each call and does not read mPreferences. Absent
	 * keys give empty strings, port 0 and false flags. The greeting uses a literal key rather than
	 * a NgnConfigurationEntry constant.
	 */
	@Override
	public NgnSipPrefrences getDefaultSipPreference() {
		NgnSipPrefrences ngnSipPreferences = new NgnSipPrefrences();
		final INgnConfigurationService configurationService = NgnEngine.getInstance().getConfigurationService();
		
		ngnSipPreferences.setRealm(configurationService.getString(NgnConfigurationEntry.NETWORK_REALM, ""));
		ngnSipPreferences.setIMPI(configurationService.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""));
		ngnSipPreferences.setIMPU(configurationService.getString(NgnConfigurationEntry.IDENTITY_IMPU, ""));
		ngnSipPreferences.setPassword(configurationService.getString(NgnConfigurationEntry.IDENTITY_PASSWORD, ""));
		ngnSipPreferences.setPcscfHost(configurationService.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, ""));
		ngnSipPreferences.setPcscfPort(configurationService.getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 0));
		ngnSipPreferences.setTransport(configurationService.getString(NgnConfigurationEntry.NETWORK_TRANSPORT, ""));
		ngnSipPreferences.setIPVersion(configurationService.getString(NgnConfigurationEntry.NETWORK_IP_VERSION, ""));
		ngnSipPreferences.setGreeting(configurationService.getString("USER_GREETING", ""));
		ngnSipPreferences.setXcapEnabled(configurationService.getBoolean(NgnConfigurationEntry.XCAP_ENABLED, false));
		ngnSipPreferences.setPresenceEnabled(configurationService.getBoolean(NgnConfigurationEntry.RCS_USE_PRESENCE, false));
		ngnSipPreferences.setMWI(configurationService.getBoolean(NgnConfigurationEntry.RCS_USE_MWI, false));
		ngnSipPreferences.setHackAoR(configurationService.getBoolean(NgnConfigurationEntry.NATT_HACK_AOR, false));

		return ngnSipPreferences;
	}

	@Override
	public boolean register(NgnSipPrefrences ngnSipPreferences) {
		boolean ret = false;

		Log.d(TAG, "register()");

		if (ngnSipPreferences == null) {
			return ret;
		}
		// Copying into the final mPreferences keeps these values for a later reRegister().
		mPreferences.SetNgnSipPrefrences(ngnSipPreferences);
		Log.d(TAG, "register(), realm = " + mPreferences.getRealm()
				+ ", impu = " + mPreferences.getIMPU()
				+ ", impi = " + mPreferences.getIMPI());

		// The first call creates the stack with the identity. Later calls change realm, IMPI and
		// IMPU on the existing stack, and any setter failure returns false before further
		// configuration.
		if (mSipStack == null) {
			mSipStack = new NgnSipStack(mSipCallback
										, this.mPreferences.getRealm()
										, this.mPreferences.getIMPI()
										, this.mPreferences.getIMPU());
			mSipStack.setDebugCallback(new DDebugCallback());

			// Codecs are pushed only when the stack is created, so a changed MEDIA_CODECS value is
			// not applied by later calls.
			SipStack.setCodecs_2(mConfigurationService.getInt(NgnConfigurationEntry.MEDIA_CODECS, NgnConfigurationEntry.DEFAULT_MEDIA_CODECS));
		}
		else {
			if (!mSipStack.setRealm(this.mPreferences.getRealm())) {
				Log.e(TAG , "Failed to set realm");
				return ret;
			}

			if (!mSipStack.setIMPI(this.mPreferences.getIMPI())) {
				Log.e(TAG , "Failed to set IMPI");
				return ret;
			}

			if (!mSipStack.setIMPU(this.mPreferences.getIMPU())) {
				Log.e(TAG, "Failed to set IMPU");
				return ret;
			}
		}

		/* password */
		mSipStack.setPassword(this.mPreferences.getPassword());

        /* set AKA parameters */
        mSipStack.setAMF(mConfigurationService.getString(NgnConfigurationEntry.SECURITY_IMSAKA_AMF, "0x0000"));
        // AKA AMF and operator id come from configuration, with the literal defaults shown when
        // unset.
        mSipStack.setOperatorId(mConfigurationService.getString(NgnConfigurationEntry.SECURITY_IMSAKA_OPID, "0x00000000000000000000000000000000"));

        /* must check stack validity */
        if (!mSipStack.isValid()) {
            Log.e(TAG, "Trying to use invalid stack");
            return ret;
        }

        // When STUN is off, the server is cleared with null and 0 so that a server set by an
        // earlier register() does not stay in effect. When it is on, the host and port come from
        // configuration, with 3478 as the default port.
        if(mConfigurationService.getBoolean(NgnConfigurationEntry.NATT_USE_STUN, false))
        {
            Log.d(TAG, "STUN = yes");
            String stunServer = mConfigurationService.getString(NgnConfigurationEntry.NATT_STUN_SERVER, "numb.viagenie.ca");
            int stunPort = mConfigurationService.getInt(NgnConfigurationEntry.NATT_STUN_PORT, 3478);
            Log.d(TAG, String.format("STUN2 - server=%s and port=%d", stunServer, stunPort));
            mSipStack.setSTUNServer(stunServer, stunPort);
        }
        else{
            Log.d(TAG, "STUN = no");
            mSipStack.setSTUNServer(null, 0);
        }

        Log.d(TAG, String.format("pcscf-host='%s', pcscf-port='%d', transport='%s', ipversion='%s'", 
        		mPreferences.getPcscfHost(), 
        		mPreferences.getPcscfPort(), 
        		mPreferences.getTransport(), 
        		mPreferences.getIPVersion()));
        // The P-CSCF host, port, transport and IP version all come from the preferences copied
        // above; failure aborts before any local IP is set.
        if (!mSipStack.setProxyCSCF(this.mPreferences.getPcscfHost(), this.mPreferences.getPcscfPort(), this.mPreferences.getTransport(), this.mPreferences.getIPVersion())) {
            Log.e(TAG, "Failed to set Proxy-CSCF parameters");
            return ret;
        }
        else{
        	// The wildcard address is stored into the preferences and then handed to the stack as
        	// the local IP.
        	mPreferences.setLocalIP("0.0.0.0");
        	if(mPreferences.getLocalIP() == null){
        		Log.e(TAG, "IP address is Null. Trying to start network");
        		return ret;
        	}
        	else{
        		if (!mSipStack.setLocalIP(mPreferences.getLocalIP())) {
        			Log.e(TAG, "Failed to set the local IP");
        			return ret;
        		}
        		else{
        			Log.d(TAG, "Local IP = " + mPreferences.getLocalIP());
        		}
        	}
        }
        // Early IMS
        mSipStack.setEarlyIMS(mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_EARLY_IMS, false));
        
        // SigComp
        if(mConfigurationService.getBoolean(NgnConfigurationEntry.NETWORK_USE_SIGCOMP, false)){
        	// Each call with SigComp enabled makes a new id of the form "urn:uuid:" followed by a
        	// random 36-character UUID. With SigComp disabled the id is set to null, so an earlier
        	// id is dropped.
        	String sigCompAppId = String.format("urn:uuid:%s", UUID.randomUUID().toString());
        	mSipStack.setSigCompId(sigCompAppId);
        }
        else {
			mSipStack.setSigCompId(null);
		}

		/* start the stack */
		if (!mSipStack.start()) {
			Log.e(TAG, "Failed to start the SIP stack");
			return ret;
		}

		// The session is created once and bound to the stack. On later calls only its SigComp id
		// is refreshed from the stack, because the id may have changed above.
		if(mRegSession == null) {
			mRegSession = new NgnRegistrationSession(mSipStack);
		}
		else {
			mRegSession.setSigCompId(mSipStack.getSigCompId());
		}
		// The From URI is reset to the current IMPU on every call, so identity changes reach the
		// session.
		mRegSession.setFromUri(mPreferences.getIMPU());

		// Send OPTIONS request to prevent broken AoR.
		if (mPreferences.isHackAoR()) {
			if (mCondHackAoR == null) {
				mCondHackAoR = new ConditionVariable();
			}
			OptionsSession optionsSession = new OptionsSession(mSipStack);
			optionsSession.send();
			try {
				synchronized(mCondHackAoR) {
					mCondHackAoR.wait(((long)mConfigurationService.getInt(NgnConfigurationEntry.NATT_HACK_AOR_TIMEOUT, 2000)));
				}
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
			mCondHackAoR = null;
			optionsSession.delete();
		}

		// 登録する
		if (!mRegSession.register()) {
			Log.e(TAG, "Failed to send REGISTER request");
			return ret;
		}
		// True means the REGISTER request was sent; isRegistered() and getRegistrationState()
		// report the session's connection state.
		ret = true;

		return ret;
	}

	/**
	 * The whole stack is stopped only while registered, and true is returned in every case. The
	 * stack and session objects are kept, so a later register() reconfigures and reuses them.
	 */
	@Override
	public boolean unRegister() {
		if (isRegistered()) {
			mSipStack.stop();
		}
		return true;
	}

	/**
	 * Subscription, publication and XCAP are reported as disabled, and their content getters
	 * return null.
	 */
	@Override
	public boolean isSubscriptionEnabled() {
		return false;
	}

	@Override
	public byte[] getSubRegContent() {
		return null;
	}

	@Override
	public byte[] getSubWinfoContent() {
		return null;
	}

	@Override
	public byte[] getSubMwiContent() {
		return null;
	}

	@Override
	public boolean isXcapEnabled() {
		return false;
	}

	/**
	 * Returns null until a register() call has reached session creation.
	 */
	public NgnRegistrationSession getRegSession() {
		return mRegSession;
	}

	@Override
	public boolean isSubscriptionToRLSEnabled() {
		return false;
	}

	@Override
	public byte[] getSubRLSContent() {
		return null;
	}

	/**
	 * Sends OPTIONS on the current stack, so register() must have created mSipStack first, and
	 * returns the new session's id.
	 */
	@Override
	public long sendOptions() {
		long ret = -1;
		OptionsSession session = new OptionsSession(mSipStack);
		if (session != null) {
			session.send();
			ret = session.getId();
		}
		
		return ret;
	}

	@Override
	public boolean isPublicationEnabled() {
		return false;
	}

	@Override
	public boolean PresencePublish() {
		return false;
	}

	@Override
	public boolean PresencePublish(NgnPresenceStatus ngnPresenceStatus) {
		return false;
	}

	@Override
	public long makeVideoSharingCall(String remoteUri, String remoteName) {
		return 0;
	}

	/**
	 * Returns -1 while the stack is STARTING or when no session is connected. Otherwise it returns
	 * the new audio call's id, or -1 if the call could not be created. For example, registered
	 * with the stack STARTED, it returns the session id; a null stack with no session gives -1.
	 */
	@Override
	public long makeCall(String remoteUri, String remoteName, String localUri, String localName) {
		long ret = -1;
		
		if (mSipStack != null && (mSipStack.getState() == NgnSipStack.STACK_STATE.STARTING)){
			//do nothing
		}
		else if (mRegSession != null && mRegSession.isConnected()){
			NgnAVSession session = NgnAVSession.makeAudioCall(remoteUri, remoteName, localUri, localName, mSipStack);
			if (session != null) {
				ret = session.getId();
			}
		}
		return ret;
	}

	/**
	 * This and the following per-call methods look the session up by id in NgnAVSession, and an
	 * unknown id gives false.
	 */
	@Override
	public boolean hangUpCall(long sessionId) {
		boolean ret = false;
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			ret = session.hangUpCall();
		}
		
		return ret;
	}

	@Override
	public boolean acceptCall(long sessionId, String configuration) {
		boolean ret = false;
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			// The configuration string is passed through to the session unchanged.
			ret = session.acceptCall(configuration);
		}
		
		return ret;
	}

	@Override
	public boolean holdCall(long sessionId) {
		boolean ret = false;
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			ret = session.holdCall();
		}
		
		return ret;
	}

	@Override
	public boolean resumeCall(long sessionId) {
		boolean ret = false;
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			ret = session.resumeCall();
		}
		
		return ret;
	}

	/**
	 * Toggle, mute and speaker control always return false.
	 */
	@Override
	public boolean toggleHoldResume(long sessionId) {
		return false;
	}

	@Override
	public boolean setMute(long sessionId, boolean muted) {
		Log.e(TAG,"Not implement");
		return false;
	}

	@Override
	public boolean setSpeakerEnabled(long sessionId, boolean enabled) {
		Log.e(TAG,"Not implement");
		return false;
	}

	@Override
	public boolean sendDTMF(long sessionId, int number) {
		boolean ret = false;
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			ret = session.sendDTMF(number);
		}
		
		return ret;
	}

	/**
	 * True only if the id is still known to NgnAVSession, for example before releaseCallSession
	 * deletes it.
	 */
	@Override
	public boolean hasCallSession(long sessionId) {
		boolean ret = false;
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		ret = (session != null);

		return ret;
	}

	@Override
	public NgnAVSession getCallSession(long sessionId) {
		return NgnAVSession.getSession(sessionId);
	}

	@Override
	public boolean hasActiveCallSession() {
		return NgnAVSession.hasActiveSession();
	}

	/**
	 * Uses the same gating as makeCall, written the other way round: the stack must be absent or
	 * not STARTING, and the registration session must be connected.
	 */
	@Override
	public long sendTextMessage(String localUri, String remoteUri, String text, String contentType, String subject) {
		long ret = -1;
		
		if (mSipStack == null || (mSipStack.getState() != NgnSipStack.STACK_STATE.STARTING)) {
			if (mRegSession != null && mRegSession.isConnected()) {
				NgnMessagingSession session = NgnMessagingSession.sendTextMessage(localUri, remoteUri, text, contentType, subject, mSipStack);;
				ret = (session != null) ? session.getId() : -1;
			}
		}
		
		return ret;
	}

	/**
	 * Deletes the session object; an unknown id does nothing.
	 */
	@Override
	public void releaseCallSession(long sessionId) {
		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			session.delete();
		}
	}

	@Override
	public int getCodecs() {
		return 0;
	}

	@Override
	public void setCodecs(int codecs) {
		
	}

	/**
	 * Nothing to prepare here: the stack is created and started inside register().
	 */
	@Override
	public boolean start() {
		Log.d(TAG, "starting...");
		return true;
	}

	/**
	 * Only a stack in state STARTED is actually stopped, and then its stop result is returned. Any
	 * other state, or no stack, counts as success; for example, a STARTING stack gives true
	 * without stopping.
	 */
	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		boolean ret = true;

		if(mSipStack != null) {
			ret = mSipStack.getState() != NgnSipStack.STACK_STATE.STARTED || mSipStack.stop();
		}

		return ret;
	}

	@Override
	public int getNumberOfActiveCalls(boolean video) {
		// The count comes from NgnAVSession's session registry, filtered by the video flag.
		return NgnAVSession.getNumberOfActiveCalls(video);
	}

	@Override
	public boolean rejectCall(long sessionId, int statusCode, String reasonPhrase) {
		boolean ret = false;

		NgnAVSession session = NgnAVSession.getSession(sessionId);
		if (session != null) {
			// The status code and reason phrase are passed to the session unchanged.
			ret = session.rejectCall(statusCode,reasonPhrase);
		}
		return ret;
	}


	/**
	 * Data-call and data-channel methods are placeholders that return 0 or false, most of them
	 * after logging an error.
	 */
	@Override
	public long callPeerForData(String remoteUri, String rtcConfiguration){
		Log.e(TAG, "Not implement");
		return 0;
	}

	@Override
	public boolean acceptCallForData(long channelId, String rtcConfiguration){
		Log.e(TAG, "Not implement");
		return false;
	}

	@Override
	public boolean hangUpCallForData(long channelId){
		Log.e(TAG, "Not implement");
		return false;
	}

	@Override
	public long openDataChannelWithinSession(long sessionId){
		return 0;
	}

	@Override
	public int closeDataChannelWithChannelId(long channelId){
		Log.e(TAG, "Not implement");
		return 0;
	}

	@Override
	public int sendDataWithChannelId(long channelId, int type, final byte[] payload){
		Log.e(TAG, "Not implement");
		return 0;
	}

	@Override
	public int recvDataWithChannelId(long channelId, int type, final byte[] payload, int maxsize){
		Log.e(TAG, "Not implement");
		return 0;
	}

	/**
	 * 強制的にSIPスタックを停止させる処置。
	 */
	@Override
	public boolean stopStack() {
		// Stops the stack whatever its state or registration, unlike stop() and unRegister(), and
		// returns false in every case.
		if (mSipStack != null) {
			mSipStack.stop();
		}
		return false;		
	}
}
