package org.fenvavia.ngn.services;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnPresenceStatus;
import org.fenvavia.ngn.sip.NgnSipPrefrences;
import org.fenvavia.ngn.sip.NgnSipSession;
import org.fenvavia.ngn.sip.NgnSipStack;

/**
 * The SIP service: registration, OPTIONS, calls and MESSAGEs over one SIP stack. Stack,
 * registration, call, messaging, options and dialog events reach every ISipEventListener.
 */
public interface INgnSipService extends INgnBaseService {

	/**
	 * action is one of the ACTION_* names of the event args classes; args is the matching
	 * NgnEventArgs subclass.
	 */
	interface ISipEventListener {
		void onSipEvent(String action, NgnEventArgs args);
	}

	void addListener(ISipEventListener Listener);
	void removeListener(ISipEventListener Listener);
	boolean reRegister();
	NgnSipSession.ConnectionState getRegistrationState();
	boolean isRegistered();
	NgnSipStack getSipStack();
	String getDefaultIdentity();
	void setDefaultIdentity(String Identity);
	NgnSipPrefrences getDefaultSipPreference();
	boolean register(NgnSipPrefrences ngnSipPreferences);
	boolean unRegister();
	boolean isSubscriptionEnabled();
	byte[] getSubRegContent();
	byte[] getSubWinfoContent();
	byte[] getSubMwiContent();
	boolean isXcapEnabled();
	boolean isSubscriptionToRLSEnabled();
	byte[] getSubRLSContent();
	long sendOptions();
	boolean isPublicationEnabled();
	boolean PresencePublish();
	boolean PresencePublish(NgnPresenceStatus ngnPresenceStatus);
	long makeVideoSharingCall(String remoteUri, String remoteName);
	long makeCall(String remoteUri, String remoteName, String localUri, String localName);
	boolean hangUpCall(long sessionId);
	boolean acceptCall(long sessionId, String configuration);
	boolean holdCall(long sessionId);
	boolean resumeCall(long sessionId);
	boolean toggleHoldResume(long sessionId);
	boolean setMute(long sessionId, boolean muted);
	boolean setSpeakerEnabled(long sessionId, boolean enabled);
	boolean sendDTMF(long sessionId, int number);
	boolean hasCallSession(long sessionId);
	NgnAVSession getCallSession(long sessionId);
	boolean hasActiveCallSession();
	/**
	 * Sends a MESSAGE from localUri to remoteUri with the given body, Content-Type and Subject
	 * (none when null). Returns the id its SUCCESS or FAILURE event carries, or -1 when not
	 * registered.
	 */
	long sendTextMessage(String localUri, String remoteUri, String text, String contentType, String subject);
	void releaseCallSession(long sessionId);
	int getCodecs();
	void setCodecs(int codecs);
	int getNumberOfActiveCalls(boolean video);
	boolean rejectCall(long sessionId, int statusCode, String reasonPhrase);
	long callPeerForData(String remoteUri, String rtcConfiguration);
	boolean acceptCallForData(long channelId, String rtcConfiguration);
	boolean hangUpCallForData(long channelId);
	long openDataChannelWithinSession(long sessionId);
	int closeDataChannelWithChannelId(long channelId);
	int sendDataWithChannelId(long channelId, int type, final byte[] payload);
	int recvDataWithChannelId(long channelId, int type, final byte[] payload, int maxsize);
	boolean stopStack();
}
