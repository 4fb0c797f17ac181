/*
 * Runs one audio call over an XMPP connection, pairing session packets sent to the peer with a
 * native media session that the INgnMediaService drives. accept2 registers the packet listeners,
 * schedules the timeouts, creates the media session and sends a relay query. After that the call
 * advances through callbacks: handleMediaEvent receives media events, processGooglePacket receives
 * peer packets, and each one sends the next packet or feeds the next SDP fragment to the media
 * service. Payload and candidate lists, the ready flags and mediaSessionId are shared by all of
 * these steps. endCall and rejectWithCause both finish in release3, which tears down the media and
 * listeners before the state becomes IDLE.
 */
package com.belrino.tiger.xmpp;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.phone.AbstractCall;
import com.belrino.tiger.phone.CallReporter;
import com.belrino.tiger.phone.PhoneEngine;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnMediaSessionEventArgs;
import org.fenvavia.ngn.events.NgnMediaSessionEventTypes;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.MsICEProfile;
import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.ngn.services.INgnMediaService;
import org.fenvavia.ngn.services.INgnNetworkService;

/**
 * An outgoing call goes INITIATE, then candidates, then the peer's ACCEPT, then media start. An
 * incoming call sends ACCEPT once the remote payloads match, and answer() starts its media.
 */
public class CallSession extends AbstractCall {

	/**
	 * Receives messages 101 and 102, which accept2 queues with delays and release3 clears. It is
	 * also the target for HangupTask when the relay query cannot be built.
	 */
	Handler timeoutHandler = new CallHandler(this);

	private INgnMediaService.IMediaEventListener mediaEventListener = new MediaEventForwarder(this);
	private BroadcastReceiver networkChangeReceiver = new NetworkChangeReceiver(this);
	private org.b.a.m initiateListener = new ReplyPacketListener(this);
	private org.b.a.m candidateListener = new RingbackListener(this);

	/**
	 * Each CallSession has its own value; it is the INITIATE packet id and the id the candidate
	 * listener filters on in start().
	 */
	private final String localSessionId = UUID.randomUUID().toString();

	/**
	 * Stays -1 until accept2 creates the media session, and release3 sets it back to -1.
	 * handleMediaEvent and release3 test it for >= 0 so that events and teardown never reach a
	 * destroyed session.
	 */
	long mediaSessionId = -1;
	/**
	 * Every packet from createGooglePacket carries this value. Only outgoing calls generate it in
	 * the constructor, so an incoming call needs setGoogleSessionId before it sends anything.
	 */
	String googleSessionId;

	/**
	 * The two ready flags gate startTransport, which runs only after both sides have reported
	 * candidates and only once, as transportStarted records.
	 */
	private boolean localCandidatesReady = false;
	private boolean remoteCandidatesReady = false;
	private boolean transportStarted = false;
	private boolean listenersReleased = false;
	/**
	 * Package-visible and never set in this class. While it is false on an outgoing call,
	 * sendCandidatePacket holds the local candidates back.
	 */
	boolean initiateSent = false;

	/**
	 * remotePayloads comes from the media engine's matched SDP and is echoed in ACCEPT.
	 * localPayloads goes into INITIATE. negotiatedPayloads comes from the peer's ACCEPT or from
	 * setNegotiatedPayloads and feeds buildSdp.
	 */
	private List remotePayloads = new ArrayList();
	private List localPayloads = new ArrayList();
	private List negotiatedPayloads = new ArrayList();
	private List localCandidates = new ArrayList();
	private List remoteCandidates = new ArrayList();

	/**
	 * Position in remoteCandidates up to which candidates have already reached the media service.
	 * It lets later arrivals send only the new entries.
	 */
	private int remoteCandidateIndex;

	private String remoteSdpVersion;
	private String mediaVersion;
	boolean muted;

	org.b.a.c_2 connection;

	/**
	 * The last argument marks the call as outgoing. It selects DIALING or RINGING and decides
	 * whether a session id is generated here.
	 */
	public CallSession(XmppManager paramXMPPSession,
			org.b.a.c_2 paramXMPPConnection,
			String paramString1, String paramString2, CallType paramCallType,
			boolean paramBoolean) {
		super(paramXMPPSession, paramString1, paramString2);
		this.connection = paramXMPPConnection;
		this.outgoing = paramBoolean;
		this.callType = paramCallType;
		setCallState(paramBoolean ? CallState.DIALING
				: CallState.RINGING);
		if (paramBoolean) {
			this.googleSessionId = UUID.randomUUID().toString();
		}

		// Both listeners are removed in releaseMediaSession.
		paramXMPPSession.getEngine().getMediaService().addListener(this.mediaEventListener);

		// Connectivity changes are delivered to NetworkChangeReceiver for as long as the call
		// lives.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		paramXMPPSession.getContext().registerReceiver(
				this.networkChangeReceiver, localIntentFilter);
	}

	private boolean isBothMonkeyUser() {
		int i = this.getRemoteAddress().indexOf("/BelriNo");
		boolean bool = false;
		// Requires i > 0, so a name that starts with "/BelriNo" does not count; "a@b/BelriNo1" does.
		if (i > 0) {
			bool = true;
		}
		Logger2.log("isBothMonkeyUser(), result = " + bool);
		return bool;
	}

	private boolean isGoogleVoiceCall() {
		return this.getRemoteAddress().indexOf("@voice.google.com") > 0;
	}

	/**
	 * Calls super directly because the getRemoteName override below strips the resource and the
	 * domain, while the "/BelriNo" check, the voice.google.com check and the packet "to" field need
	 * the full name.
	 */
	private String getRemoteAddress() {
		return super.getCallerId();
	}

	org.b.a.b.j buildMessage(org.b.a.b.j paramPacket) {
		org.b.a.b.d reply = new NullXmlPacket(this);
		reply.a(org.b.a.b.e.c);
		reply.g(paramPacket.h());
		reply.i(this.connection.d());
		reply.h(paramPacket.j());
		return reply;
	}

	/**
	 * Every session packet starts here with the same sender, recipient, session id and number. The
	 * id is set only when paramString is non-empty and the type only when paramType is non-null,
	 * so callers can pass null for either.
	 */
	private org.b.b.c.u createGooglePacket(org.b.b.c.v paramType,
			String paramString) throws CallException {
		if (this.connection == null) {
			throw new CallException(this, "connection is null");
		}

		Logger2.log("createGooglePacket(), " + "from = "
				+ this.connection.d() + ", " + "to = "
				+ this.getRemoteAddress() + ", " + "sessionID = "
				+ this.googleSessionId + ", " + "from = "
				+ this.fromNumber + ", " + "type = " + paramType
				+ ", " + "packet id = " + paramString);
		org.b.b.c.u localGooglePacket = new org.b.b.c.u();
		if (!TextUtils.isEmpty(paramString)) {
			localGooglePacket.g(paramString);
		}
		localGooglePacket.i(this.connection.d());
		localGooglePacket.h(this.getRemoteAddress());
		localGooglePacket.a(this.googleSessionId);
		localGooglePacket.b(this.fromNumber);
		if (paramType != null) {
			localGooglePacket.a(paramType);
		}
		return localGooglePacket;
	}

	/**
	 * A call that is already IDLE returns at once, so repeated hang-ups are harmless. paramBoolean
	 * decides whether TERMINATE goes to the peer. The remote-TERMINATE path passes false because
	 * the peer has already ended the call.
	 */
	void endCall(int paramInt, boolean paramBoolean) {
		if (CallState.IDLE == this.callState) {
			return;
		}

		this.cause = paramInt;
		if (paramBoolean) {
			try {
				sendPacket((org.b.a.b.j) createGooglePacket(org.b.b.c.v.TERMINATE,
						null));
			} catch (CallException e) {
				e.printStackTrace();
			}
		}

		release3();
		setCallState(CallState.IDLE);
	}

	/**
	 * Events are acted on only when they carry ACTION_SESSION_EVENT and NgnMediaSessionEventArgs,
	 * and only when their sessionId equals the live mediaSessionId. Everything else is logged and
	 * dropped.
	 */
	void handleMediaEvent(String paramString,
			NgnEventArgs paramNgnEventArgs) {
		Logger2.log("handleMediaEvent(), event type = "
				+ paramString + ", event args = " + paramNgnEventArgs);
		if (!NgnMediaSessionEventArgs.ACTION_SESSION_EVENT.equals(paramString)) {
			Logger2.log("handleMediaEvent(), event type is not ACTION_SESSION_EVENT");
			return;
		}

		if (paramNgnEventArgs == null) {
			Logger2.log("handleMediaEvent(), event args is null");
			return;
		}

		if (!(paramNgnEventArgs instanceof NgnMediaSessionEventArgs)) {
			Logger2.log("handleMediaEvent(), event args is not NgnMediaSessionEventArgs");
			return;
		}

		NgnMediaSessionEventArgs localNgnMediaSessionEventArgs = (NgnMediaSessionEventArgs) paramNgnEventArgs;
		if ((mediaSessionId >= 0L)
				&& (this.mediaSessionId == localNgnMediaSessionEventArgs.sessionId)) {
			NgnMediaSessionEventTypes localMsEventType = localNgnMediaSessionEventArgs.eventType;
			Logger2.log("handleMediaEvent(), " + "type = "
					+ localMsEventType + ", " + "this.mediaSessionId = "
					+ this.mediaSessionId);
			switch (localMsEventType) {
			default:
				return;

			case MS_EVENT_LOCAL_PAYLOAD_READY:
				onLocalPayloadReady(localNgnMediaSessionEventArgs.sdp);
				return;

			case MS_EVENT_LOCAL_PAYLOAD_FAILED:
				// Failure events share one rule. An incoming call still in RINGING is answered
				// with REJECT. Any other call, outgoing or already past ringing, ends with
				// TERMINATE. Only the cause code differs.
				if ((outgoing) || (CallState.RINGING != callState)) {
					endCall(5, true);
					return;
				}

				rejectWithCause(5);
				return;

			case MS_EVENT_LOCAL_CANDIDATE_READY:
				onLocalCandidateReady(localNgnMediaSessionEventArgs.sdp);
				return;

			case MS_EVENT_REMOTE_PAYLOADS_MATCHED:
				onRemotePayloadsMatched(localNgnMediaSessionEventArgs.sdp);
				return;

			case MS_EVENT_REMOTE_PAYLOADS_NOT_MATCHED:
				if ((outgoing) || (CallState.RINGING != callState)) {
					endCall(6, true);
					return;
				}

				rejectWithCause(6);
				return;

			case MS_EVENT_TRANSPORT_READY:
				this.reporter.reportIceReadyTime(this);
				this.reporter
						.reportIceNat(localNgnMediaSessionEventArgs.phrase);
				return;

			case MS_EVENT_MEDIA_READY:
				onMediaReady(localNgnMediaSessionEventArgs.phrase);
				return;

			case MS_EVENT_MEDIA_FAILED:
				if ((outgoing) || (CallState.RINGING != callState)) {
					endCall(20, true);
					return;
				}

				rejectWithCause(20);
				return;

			// This case has no body, so it leaves the switch and reaches the cause-8 branch below.
			// Unlisted event types return through default and never get there.
			case MS_EVENT_STREAM_DEACTIVE:
			}

			if ((outgoing) || (CallState.RINGING != callState)) {
				endCall(8, true);
				return;
			}

			rejectWithCause(8);
			return;
		}

		Logger2.log("handleMediaEvent(), mediaSessionId is different with current media id");
	}

	/**
	 * Fills paramList with one codec per "a=rtpmap:" line and stores the value of an "a=cver:"
	 * line in mediaVersion. For "a=rtpmap:0 PCMU/8000", cutting the 9-character prefix leaves "0
	 * PCMU/8000", which gives 0, "PCMU" and 8000. For "a=cver:2", splitting on ':' gives two
	 * parts, and "2" is stored.
	 */
	private void parseSdpPayloads(List paramList, String paramString) {
		String[] arrayOfString1 = paramString.split("\r\n");
		for (int i = 0; i < arrayOfString1.length; i++) {
			if (arrayOfString1[i].indexOf("a=rtpmap:") == 0) {
				String[] arrayOfString2 = arrayOfString1[i].substring(9)
						.split(" ");
				// A line without exactly one space after the prefix is logged and skipped. The
				// remaining lines are still parsed.
				if (arrayOfString2.length != 2) {
					StringBuilder message = new StringBuilder();
					message.append("Error: Invalid SIP payload format.");
					if (arrayOfString2.length == 1) {
						message.append(arrayOfString2[0]);
					}
					Logger2.log(message.toString());
				} else {
					String[] arrayOfString4 = arrayOfString2[1].split("/");
					int j = Integer.parseInt(arrayOfString2[0]);
					String str = arrayOfString4[0];
					int k = Integer.parseInt(arrayOfString4[1]);
					org.b.b.c.z localCodec = new org.b.b.c.z();
					localCodec.a(j).a(str).b(k);
					paramList.add(localCodec);
				}
			} else if (arrayOfString1[i].indexOf("a=cver:") == 0) {
				String[] arrayOfString5 = arrayOfString1[i].split("\\:");
				// A version that itself contains ':' splits into more than two parts and is
				// rejected.
				if (arrayOfString5.length != 2) {
					Logger2.log("Error: Invalid Version format.");
				} else {
					this.mediaVersion = arrayOfString5[1];
				}
			}
		}
	}

	/**
	 * When the connection is null or f() is false, the packet is dropped with only a log line and
	 * the listener is never invoked. Otherwise each call starts a new Thread running
	 * PacketSendTask.
	 */
	private void sendPacketAsync(org.b.a.b.j paramIQ,
			org.b.a.a.c paramPacketFilter,
			PacketResultListener paramPacketResultListener) {
		Logger2.log("sendPacketAsync(), packet = "
				+ paramIQ + ", " + "filter = " + paramPacketFilter + ", "
				+ "listener = " + paramPacketResultListener);
		if ((this.connection == null) || (!this.connection.f()))
			Logger2.log("sendPacketAsync(), connection is null or not connected");
		else
			new Thread(new PacketSendTask(this, paramPacketFilter, paramIQ,
					paramPacketResultListener)).start();
	}

	/**
	 * Takes the STUN server from the query reply and gathers local transport for the current media
	 * session with the Jingle ICE profile. It then starts the media device and hands the relay
	 * step to a separate thread.
	 */
	void onJingleInfoQueryCompleted(
			org.b.b.c.t paramJingleInfoQueryIQ) {
		Logger2.log("onJingleInfoQueryCompleted(), " + "stun ip = "
				+ paramJingleInfoQueryIQ.b() + ", " + "stun port = "
				+ paramJingleInfoQueryIQ.d());

		MsNatContext localMsNatContext = new MsNatContext();
		localMsNatContext.setIceProfile(MsICEProfile.MsICEProfile_JINGLE);
		localMsNatContext.setSTUNServer(paramJingleInfoQueryIQ.b(),
				paramJingleInfoQueryIQ.d());
		INgnMediaService localNgnMediaService = this.session.getEngine()
				.getMediaService();
		localNgnMediaService.gatherLocalTransportWithSessionId(
				this.mediaSessionId, localMsNatContext);

		Logger2.log("onJingleInfoQueryCompleted(), start media device");
		int j = localNgnMediaService.startMediaDevice(this.mediaSessionId, 8000.0F, 1);
		Logger2.log("onJingleInfoQueryCompleted(), startMediaDevice() finish, result = "
				+ j);
		// A negative result from startMediaDevice is only reported. The relay task still starts.
		if (j < 0) {
			CallReporter.reportMediaDeviceFailure(this.outgoing);
		}

		new Thread(new RelayServerTask(this, paramJingleInfoQueryIQ,
				localMsNatContext, localNgnMediaService)).start();
	}

	/**
	 * Used instead of the normal INITIATE send for Google Voice addresses that have no resource
	 * part. The filter matches localSessionId with a different packet type, and
	 * RedirectResultListener handles the reply.
	 */
	private void redirectCurrentCall(org.b.b.c.u paramGooglePacket) {
		Logger2.log("redirectCurrentCall(), packet = "
				+ paramGooglePacket);
		sendPacketAsync(paramGooglePacket, new org.b.a.a.a_2(new org.b.a.a.d(localSessionId),
				new org.b.a.a.b(org.b.a.b.e.d)), new RedirectResultListener(this));
	}

	/**
	 * Marks the remote side ready even when the candidate is not UDP, although only UDP candidates
	 * are kept. Before the transport has started, startTransport takes every stored candidate.
	 * After that, only the ones past remoteCandidateIndex are added.
	 */
	private void onRemoteCandidateReady(
			org.b.b.c.w paramCandidatePacket) {
		Logger2.log("onRemoteCandidateReady(), candidate = "
				+ paramCandidatePacket);

		this.remoteCandidatesReady = true;
		if (paramCandidatePacket.i().equals("udp")) {
			this.remoteCandidates.add(paramCandidatePacket);
		}

		if (!this.transportStarted) {
			Logger2.log("onRemoteCandidateReady(), startTransport(), start");
			startTransport();
			Logger2.log("onRemoteCandidateReady(), startTransport(), end");
			return;
		}

		// Suppose three candidates arrived before the transport started. startTransport sent
		// indexes 0 to 2 and set the index to 3, so a fourth candidate yields only "a=candidate:3
		// …". A non-UDP arrival yields an empty string and sends nothing.
		String str = buildCandidatesSdp(this.remoteCandidateIndex);
		if (str.length() > 0) {
			Logger2.log("onRemoteCandidateReady(), call addRemoteCandidatesWithSessionId(), remote candidate = ");
			Logger2.log("---------------------------------------------------");
			Logger2.log(str);
			Logger2.log("---------------------------------------------------");
			this.session.getEngine().getMediaService()
					.addRemoteCandidatesWithSessionId(this.mediaSessionId, str);
		}

		this.remoteCandidateIndex = this.remoteCandidates.size();
	}

	// Builds SDP candidate lines for the remote candidates starting at the given index.
	private String buildCandidatesSdp(int paramInt) {
		// The candidate number is the absolute list position, not the offset from paramInt, so
		// numbers stay unique across batches.
		StringBuilder sdp = new StringBuilder();
		for (int i = paramInt; i < remoteCandidates.size(); ++i) {
			org.b.b.c.w localCandidate = (org.b.b.c.w) remoteCandidates
					.get(i);
			sdp.append("a=candidate:").append(i).append(" 1 UDP ");
			sdp.append(localCandidate.h()).append(" ")
					.append(localCandidate.d()).append(" ")
					.append(localCandidate.e()).append(" typ ")
					.append(localCandidate.j()).append(" ")
					.append(localCandidate.f()).append(" ")
					.append(localCandidate.g()).append("\r\n");
		}
		return sdp.toString();
	}

	/**
	 * Sends on the calling thread. It throws CallException when the connection is null or f() is
	 * false, and callers choose whether that ends the call.
	 */
	void sendPacket(org.b.a.b.j paramIQ)
			throws CallException {
		if (this.connection == null) {
			throw new CallException(this, "connection is null");
		}

		if (!this.connection.f()) {
			throw new CallException(this, "connection is not connected");
		}

		this.connection.a(paramIQ);
	}

	/**
	 * Runs on the caller side when the peer accepts. The SDP version and payloads must be stored
	 * before buildSdp, because buildSdp reads both. The remote offer is processed before the media
	 * session starts.
	 */
	private void onRemoteAccept(org.b.b.c.u packet) {
		Logger2.log("onRemoteAccept(), packet = " + packet);

		// A call that is already CONNECTING or later keeps its state. Only DIALING or RINGING
		// moves to CONNECTING.
		if ((CallState.DIALING == this.callState)
				|| (CallState.RINGING == this.callState)) {
			setCallState(CallState.CONNECTING);
		}

		org.b.b.c.y localSdpPacket = (org.b.b.c.y) packet.c(
				org.b.b.c.y.b, org.b.b.c.y.a);
		this.remoteSdpVersion = localSdpPacket.e();
		this.negotiatedPayloads = localSdpPacket.d();

		INgnMediaService localNgnMediaService = this.session.getEngine()
				.getMediaService();
		localNgnMediaService.processRemoteOfferWithSessionId(
				this.mediaSessionId, buildSdp());
		Logger2.log("onRemoteAccept(), start media session");
		localNgnMediaService.startMediaSession(this.mediaSessionId);
	}

	private void onLocalPayloadReady(String paramString) {
		Logger2.log("onLocalPayloadReady(), sdp = ");
		Logger2.log("-------------------------------------");
		Logger2.log(paramString);
		Logger2.log("-------------------------------------");

		// Payloads are always parsed, but only an outgoing call sends INITIATE from here.
		// sendInitiatePacket does nothing while localPayloads is empty.
		parseSdpPayloads(this.localPayloads, paramString);
		if (this.outgoing)
			sendInitiatePacket();
	}

	/**
	 * Routes peer packets by type and ignores a null type and any unlisted type. CANDIDATES and
	 * ACCEPT go on to the transport and media steps. REJECT and TERMINATE end the call.
	 */
	void processGooglePacket(org.b.b.c.u paramGooglePacket) {
		org.b.b.c.v type = paramGooglePacket.b();
		Logger2.log("googlePacketListener::processPacket(), "
				+ "type = " + type);

		if (null == type)
			return;

		switch (type) {
		default:
			return;

		case CANDIDATES:
			onRemoteCandidateReady((org.b.b.c.w) paramGooglePacket.c(
					org.b.b.c.w.a, org.b.b.c.w.b));
			return;

		case ACCEPT:
			onRemoteAccept(paramGooglePacket);
			return;

		case REJECT:
			// A REJECT ends only an outgoing call, and it still sends TERMINATE. An incoming call
			// ignores it.
			if (this.outgoing) {
				endCall(21, true);
			}
			return;

		case TERMINATE:
			// The peer has already ended the session, so no TERMINATE is sent back. The cause
			// comes from the packet's text through getDisconnectCause.
			endCall(getDisconnectCause(paramGooglePacket
					.q()), false);
			return;
		}
	}

	/**
	 * Turns each "a=candidate:" line into a candidate object and sends the collected candidates,
	 * then tries to start the transport. Lines with other than ten fields after the prefix are
	 * logged and skipped.
	 */
	private void onLocalCandidateReady(String paramString) {
		Logger2.log("onLocalCandidateReady(), sdp:");

		Logger2.log("---------------------------------------");
		Logger2.log(paramString);
		Logger2.log("---------------------------------------");

		this.localCandidatesReady = true;
		String[] arrayOfString = paramString.split("\r\n");
		for (int i = 0; i < arrayOfString.length; ++i) {
			if (arrayOfString[i].indexOf("a=candidate:") != 0) {
				continue;
			}

			// address at index 4, port at 5, candidate type at 7
			String[] arrayOfString2 = arrayOfString[i].substring(12).split(" ");
			if (arrayOfString2.length != 10) {
				Logger2.log("onLocalCandidateReady(), invalid SIP candicate format");
			} else {
				String ip = arrayOfString2[4];
				String relIp = arrayOfString2[8];
				String relPort = arrayOfString2[9];
				int port = Integer.parseInt(arrayOfString2[5]);
				// The preference depends on the type field: "stun" or "srflx" gives stun at 0.9,
				// "relay" gives relay at 0.5, and "local" or "host" gives local at 1. Any other
				// value keeps the local type at 0.3.
				float generation = 0.3F;
				org.b.b.c.x type = org.b.b.c.x.local;
				if ((arrayOfString2[7].equals("stun")) || (arrayOfString2[7].equals("srflx"))) {
					type = org.b.b.c.x.stun;
					generation = 0.9F;
				} else if (arrayOfString2[7].equals("relay")) {
					type = org.b.b.c.x.relay;
					generation = 0.5F;
				} else if ((arrayOfString2[7].equals("local")) || (arrayOfString2[7].equals("host"))) {
					generation = 1F;
				}

				org.b.b.c.w candidate = new org.b.b.c.w();
				candidate.a(ip).a(port).b("rtp").c(relIp)
						.d(relPort).a(generation).e("udp")
						.b(0).f("en0").a(type);
				this.localCandidates.add(candidate);
			}
		}

		// If sending fails the call is ended with cause 13 and startTransport does not run.
		try {
			sendCandidatePacket();
		} catch (CallException e) {
			e.printStackTrace();
			endCall(13, true);
			return;
		}
		startTransport();
	}

	/**
	 * Only an incoming call answers from here. It sends ACCEPT built from these same matched
	 * payloads. The first parsed codec is reported.
	 */
	private void onRemotePayloadsMatched(String paramString) {
		Logger2.log("onRemotePayloadsMatched(), sdp:");

		Logger2.log("--------------------------------------");
		Logger2.log(paramString);
		Logger2.log("--------------------------------------");

		parseSdpPayloads(this.remotePayloads, paramString);
		this.reporter
				.reportCodec(((org.b.b.c.z) this.remotePayloads.get(0)).c());
		if (!this.outgoing) {
			sendAccept();
		}
	}

	/**
	 * Marks the call ACTIVE once media flows. An incoming Google Voice call also sends one DTMF
	 * digit, read from config with a default of 1.
	 */
	private void onMediaReady(String paramString) {
		Logger2.log("onMediaReady(), phrase = " + paramString);
		this.reporter.reportMediaNat(paramString);
		this.reporter.reportMediaSetupTime(this);
		setCallState(CallState.ACTIVE);
		if ((!this.outgoing) && (isGoogleVoiceCall())) {
			int digit = PhoneEngine.getInstance4()
					.getConfig()
					.getInt(ApiConstants.gvoiceNumberPressedForAnswerCall, 1);
			Logger2.log("onMediaReady(), "
					+ "call sendDTMFWithSessionId(), " + "mediaSessionID = "
					+ this.mediaSessionId + ", " + "digit = " + digit);
			this.session.getEngine().getMediaService()
					.sendDTMFWithSessionId(this.mediaSessionId, digit);
		}
	}

	/**
	 * The default is 2, which is also returned for null or empty text. The checks run in order:
	 * "Caller disconnected" counts only on outgoing calls, so on an incoming call the same text
	 * falls through to the next checks and yields 2 unless another phrase matches.
	 */
	private int getDisconnectCause(String paramString) {
		Logger2.log("getDisconnectCause(), terminate message = "
				+ paramString);
		int i = 2;
		if (TextUtils.isEmpty(paramString)) {
			return i;
		}

		if ((paramString.contains("Caller disconnected")) && (this.outgoing)) {
			i = 35;
		} else if (paramString.contains("Payment required")) {
			i = 27;
		} else if (paramString.contains("Service unavailable")) {
			i = 32;
		}

		return i;
	}

	/**
	 * Message 101 is always removed, and the listeners and receiver are removed once. The media
	 * teardown runs only while a media session exists: stop transport, then the session, then the
	 * device, then destroy. The id is reset to -1, so a repeated call tears nothing down twice.
	 */
	@Override
	public void release3() {
		Logger2.log("release(), mediaSessionId = " + this.mediaSessionId);
		this.timeoutHandler.removeMessages(101);
		if (this.mediaSessionId >= 0L) {
			INgnMediaService localNgnMediaService = this.session.getEngine()
					.getMediaService();
			localNgnMediaService.stopTransportWithSessionId(this.mediaSessionId);
			localNgnMediaService.stopMediaSession(this.mediaSessionId);
			localNgnMediaService.stopMediaDevice(this.mediaSessionId);
			localNgnMediaService.destroyMediaSession(this.mediaSessionId);
			this.mediaSessionId = -1L;
		}
		if (!this.listenersReleased) {
			this.listenersReleased = true;
			// When the connection is null the packet listeners are not removed, but the flag is
			// still set, so removal is never retried.
			if (this.connection != null) {
				this.connection.a(this.initiateListener);
				this.connection.a(this.candidateListener);
			}
			this.session.getEngine().getMediaService()
					.removeListener(this.mediaEventListener);
			this.session.getContext()
					.unregisterReceiver(this.networkChangeReceiver);
		}
		Logger2.log("release() finish");
	}

	/**
	 * Sends INITIATE with the local payloads, using localSessionId as the packet id. The candidate
	 * listener set up in accept2 filters on that id. Incoming calls and calls with no local
	 * payloads yet return without sending.
	 */
	final void sendInitiatePacket() {
		Logger2.log("sendInitiatePacket()");
		if (!this.outgoing) {
			Logger2.log("sendInitiatePacket(), incoming call or already send init packet");
		} else if (this.localPayloads.isEmpty()) {
			Logger2.log("sendInitiatePacket(), localPayloads is empty");
		} else {
			try {
				org.b.b.c.u packet = createGooglePacket(
						org.b.b.c.v.INITIATE, localSessionId);
				org.b.b.c.y localSdpPacket = new org.b.b.c.y();
				localSdpPacket.a(this.localPayloads);
				packet.a(localSdpPacket);
				Logger2.log("sendInitiatePacket(), local media version = " + this.mediaVersion);
				// The media version and the cver extension are added only when both ends run
				// BelriNo and a version was parsed from an "a=cver:" line.
				if ((isBothMonkeyUser())
						&& (!TextUtils.isEmpty(this.mediaVersion))) {
					Logger2.log("sendInitiatePacket(), isBothMonkeyUser() is true");
					localSdpPacket.a(this.mediaVersion);
					org.b.b.c.ax localCverPacket = new org.b.b.c.ax();
					localCverPacket.a("1.0");
					packet.a((org.b.a.b.k) localCverPacket);
				}
				if ((isGoogleVoiceCall()) && (getRemoteAddress().split("\\/", 2).length == 1)) {
					redirectCurrentCall(packet);
				} else {
					sendPacketAsync(packet, new org.b.a.a.a_2(new org.b.a.a.d(localSessionId),
							new org.b.a.a.b(org.b.a.b.e.c)), new InitiateResultListener(this));
				}
			} catch (CallException e) {
				// CallException here comes only from a null connection in createGooglePacket, so
				// the call ends without trying to send TERMINATE.
				e.printStackTrace();
				endCall(13, false);
			}
		}
	}

	/**
	 * Candidates wait when an outgoing call has not yet sent INITIATE, or when none exist.
	 * Otherwise every candidate except the last is sent synchronously, and the last is sent
	 * asynchronously under a fresh id that CandidateResultListener tracks. With 3 candidates,
	 * indexes 0 and 1 go through sendPacket and index 2 through sendPacketAsync.
	 */
	final void sendCandidatePacket() throws CallException {
		Logger2.log("sendCandidatePacket()");
		if (((this.outgoing) && (!(this.initiateSent)) || (this.localCandidates.size() == 0))) {
			Logger2.log("sendCandidatePacket(), condition is not satisfied, isValidInitiateSent = "
					+ this.initiateSent + ", " + "size of local candidate list" + this.localCandidates.size());
		} else {
			int localCandidateSize = this.localCandidates.size();
			Logger2.log("sendCandidatePacket(), local candidate size = " + localCandidateSize);
			for (int j = 0; j < localCandidateSize - 1; ++j) {
				org.b.b.c.u packet = createGooglePacket(
						org.b.b.c.v.CANDIDATES, null);
				packet.a((org.b.a.b.k) this.localCandidates.get(j));
				// An exception here leaves the method before the list is cleared, so the unsent
				// candidates stay in localCandidates.
				sendPacket((org.b.a.b.j) packet);
			}

			// only the last candidate is sent with a tracked id
			String str = UUID.randomUUID().toString();
			org.b.b.c.u packet = createGooglePacket(
					org.b.b.c.v.CANDIDATES, str);
			packet.a((org.b.a.b.k) this.localCandidates
					.get(localCandidateSize - 1));
			sendPacketAsync(packet, new org.b.a.a.d(str),
					new CandidateResultListener(this));
			// The list is cleared after sending, so a later candidate event sends only newly
			// gathered entries.
			this.localCandidates.clear();
		}
	}

	/**
	 * Incoming only. It answers with the remote payloads the media engine matched and adds the
	 * version extension under the same both-ends rule as INITIATE. Sends are tracked by a fresh
	 * packet id.
	 */
	private void sendAccept() {
		Logger2.log("sendAccept()");

		if (!this.outgoing) {
			String packetId = UUID.randomUUID().toString();
			try {
				org.b.b.c.u packet = createGooglePacket(
						org.b.b.c.v.ACCEPT, packetId);
				org.b.b.c.y localSdpPacket = new org.b.b.c.y();
				localSdpPacket.a(this.remotePayloads);
				packet.a(localSdpPacket);
				Logger2.log("sendAcceptPacket(), local media version = "
						+ this.mediaVersion);
				if ((isBothMonkeyUser()) && (!TextUtils.isEmpty(this.mediaVersion))) {
					localSdpPacket.a(this.mediaVersion);
					org.b.b.c.ax localCverPacket = new org.b.b.c.ax();
					localCverPacket.a("1.0");
					packet.a((org.b.a.b.k) localCverPacket);
				}
				sendPacketAsync(packet, new org.b.a.a.d(packetId),
						new FailedResultListener(this));
			} catch (CallException e) {
				e.printStackTrace();
				endCall(13, false);
			}
		}
	}

	/**
	 * Builds the remote description passed to processRemoteOfferWithSessionId. The m= line lists
	 * one value per negotiated codec. Each stored remote candidate becomes an a=alt line numbered
	 * from 1, and each codec also gets an a=rtpmap line. An empty payload list leaves "m=audio 0
	 * RTP/AVP" with nothing after it.
	 */
	private String buildSdp() {
		StringBuilder sdp = new StringBuilder();
		if (isBothMonkeyUser()) {
			// The remote SDP version is used only between two BelriNo ends; otherwise the version
			// is 0.
			sdp.append("v=" + this.remoteSdpVersion + "\r\n");
		} else {
			sdp.append("v=0\r\n");
		}
		sdp.append("o=initiator ").append(this.mediaSessionId).append(" ")
				.append("2890842807").append(" IN IP4 ").append("192.168.0.0")
				.append("\r\n");
		sdp.append("s=-\r\n");
		sdp.append("c=IN IP4 ").append("192.168.0.0").append("\r\n");
		sdp.append("t=0 0\r\n");

		sdp.append("m=audio ").append("0").append(" RTP/AVP");
		for (Object o : this.negotiatedPayloads) {
			org.b.b.c.z localCodec = (org.b.b.c.z) o;
			sdp.append(" ").append(localCodec.b());
		}
		sdp.append("\r\n");
		sdp.append("c=IN IP4 ").append("192.168.0.0").append("\r\n");

		for (int i = 0; i < this.remoteCandidates.size(); ++i) {
			org.b.b.c.w localCandidate = (org.b.b.c.w) this.remoteCandidates
					.get(i);
			sdp.append("a=alt:").append(i + 1).append(" ")
					.append(localCandidate.h()).append(" : ")
					.append(localCandidate.f()).append(" ")
					.append(localCandidate.g()).append(" ")
					.append(localCandidate.d()).append(" ")
					.append(localCandidate.e()).append("\r\n");
		}
		sdp.append("a=ptime:20\r\n");
		for (Object o : this.negotiatedPayloads) {
			org.b.b.c.z localCodec = (org.b.b.c.z) o;
			sdp.append("a=rtpmap:").append(localCodec.b()).append(" ")
					.append(localCodec.c()).append("/")
					.append(localCodec.d()).append("\r\n");
		}
		return sdp.toString();
	}

	/**
	 * Called after both local and remote candidate events, so whichever side becomes ready second
	 * starts the transport. The flag is set before the media call, so it runs only once.
	 */
	private void startTransport() {
		Logger2.log("startTransport()");
		if ((this.transportStarted) || (!this.remoteCandidatesReady) || (!this.localCandidatesReady)) {
			Logger2.log("startTransport(), condition is not satisfied, isTransportStarted = "
					+ this.transportStarted + ", "
					+ "isRemoteCandidatesReady = "
					+ this.remoteCandidatesReady + ", "
					+ "isLocalCandidatesReady"
					+ this.localCandidatesReady);
			return;
		}

		this.transportStarted = true;
		INgnMediaService localNgnMediaService = this.session.getEngine()
				.getMediaService();
		String str = buildCandidatesSdp(this.remoteCandidateIndex);
		Logger2.log("startTransport(), remote candidate sdp = "
				+ str);
		localNgnMediaService.startTransportWithSessionId(this.mediaSessionId, str);
		// Advancing the index keeps onRemoteCandidateReady from resending candidates already
		// passed to startTransportWithSessionId.
		this.remoteCandidateIndex = this.remoteCandidates.size();
	}

	/**
	 * Addresses the query to the part of connection.d() before the first '/'. "user@host/res"
	 * becomes "user@host". The packet id is the fixed string "kGetGoogleRelayToken".
	 */
	private org.b.a.b.j createQueryJingleInfoPacket() throws CallException {
		org.b.a.b.d query = new JingleInfoQueryPacket(this);
		query.a(org.b.a.b.e.a);
		if (this.connection == null) {
			throw new CallException(this, "connection is null");
		}
		String str = this.connection.d();
		int i = str.indexOf("/");
		String to = str.substring(0, i);
		query.i(str);
		query.h(to);
		query.g("kGetGoogleRelayToken");
		Logger2.log("createQueryJingleInfoPacket(), user = " + str + ", to = " + to);
		return query;
	}

	/**
	 * Starts the call. While presence is OFFLINE or CONNECTING, it puts presence back to the saved
	 * BUSY or to ONLINE and queues message 102 for 5 s later, returning before any listener, media
	 * session or timeout is set up.
	 */
	@Override
	public void accept2() {
		if ((PresenceStatus.OFFLINE == this.session.getPresence())
				|| (PresenceStatus.CONNECTING == this.session.getPresence())) {
			if (PresenceStatus.OFFLINE == this.session.getPresence()) {
				XmppRegister localXMPPAccount = XmppRegister.getInstance();
				PresenceStatus localOnlineType = localXMPPAccount
						.getSavedStatus();
				PresenceStatus retType = PresenceStatus.ONLINE;
				if ((null != localOnlineType)
						&& (PresenceStatus.BUSY == localOnlineType)) {
					retType = PresenceStatus.BUSY;
				}
				this.session.setPresence(retType);
			}
			Logger2
					.log("start(), current online status is offline or connecting, wait for a moment");
			this.timeoutHandler.sendEmptyMessageDelayed(102, 5000L);
			return;
		}

		// Session packets are accepted through CallEventFilter. Replies of the other type are
		// accepted only when their id equals localSessionId.
		org.b.a.a.a_2 initiateFilter = new org.b.a.a.a_2(
				new org.b.a.a.b(org.b.a.b.e.b),
				new CallEventFilter(this));
		this.connection.a(this.initiateListener, initiateFilter);

		org.b.a.a.a_2 candidateFilter = new org.b.a.a.a_2(
				new org.b.a.a.b(org.b.a.b.e.c),
				new org.b.a.a.d(
						localSessionId));
		this.connection.a(this.candidateListener, candidateFilter);
		// An outgoing XMPP-to-XMPP call needs the peer's client tag appended as a resource, with
		// whitespace removed. Without a tag the call ends with cause 33 and no TERMINATE, and
		// release3 removes the listeners added just above.
		if ((CallType.XMPP_TO_XMPP == this.callType) && (this.outgoing)) {
			String str = XmppManager2.getInstance().getClientTag(this.toNumber);
			if (str == null) {
				Logger2.log("XMPPCall(), can not find client tag");
				endCall(33, false);
				return;
			}
			this.toNumber = (this.toNumber + "/" + str);
			this.toNumber = this.toNumber.replaceAll("\\s", "");
		}

		// Message 101 fires after 60 s unless release3 removes it first.
		this.timeoutHandler.sendEmptyMessageDelayed(101, 60000L);

		INgnMediaService mediaService = this.session.getEngine()
				.getMediaService();
		INgnNetworkService localNgnNetworkService = this.session
				.getEngine().getNetworkService();
		// The media session is created and its local offer requested before the relay query goes
		// out. The query result path uses mediaSessionId, so this order matters.
		this.mediaSessionId = mediaService.createMediaSessionWithMediaType(
				NgnMediaType.Audio,
				localNgnNetworkService.getLocalIP(false),
				this.outgoing, false, isGoogleVoiceCall());
		mediaService.fetchLocalOfferWithSessionId(this.mediaSessionId);

		org.b.a.a.e filter = new org.b.a.a.e(org.b.b.c.t.class);
		try {
			sendPacketAsync(createQueryJingleInfoPacket(),
					filter, new InviteResultListener(this));
		} catch (CallException e) {
			e.printStackTrace();
			timeoutHandler.post(new HangupTask(this));
		}
	}

	/**
	 * Same shape as endCall, but it always sends REJECT and never TERMINATE. It is used for
	 * incoming calls still ringing and for user rejection.
	 */
	void rejectWithCause(int paramInt) {
		if (CallState.IDLE == this.callState) {
			return;
		}

		this.cause = paramInt;
		try {
			sendPacket((org.b.a.b.j) createGooglePacket(
					org.b.b.c.v.REJECT, null));
		} catch (CallException e) {
			e.printStackTrace();
		}

		release3();
		setCallState(CallState.IDLE);
	}

	public void setGoogleSessionId(String paramString) {
		this.googleSessionId = paramString;
	}

	public void setNegotiatedPayloads(List paramList) {
		this.negotiatedPayloads = paramList;
	}

	/**
	 * muted changes only when the media service returns a non-negative result, so it reflects the
	 * last mute change the media service accepted.
	 */
	@Override
	public void setMuted(boolean bMute) {
		Logger2.log("mute(), bMute = " + bMute);
		if (this.session.getEngine().getMediaService()
				.setMuteWithSessionId(this.mediaSessionId, bMute) < 0) {
			Logger2.log("mute(), failed");
			return;
		}

		this.muted = bMute;
	}

	/**
	 * Answers an incoming call. negotiatedPayloads must already be set, for example through
	 * setNegotiatedPayloads, because buildSdp reads it for the offer processed before the session
	 * starts.
	 */
	public void answer() {
		Logger2.log("accept()");
		setCallState(CallState.CONNECTING);
		INgnMediaService localNgnMediaService = this.session.getEngine()
				.getMediaService();
		localNgnMediaService.processRemoteOfferWithSessionId(this.mediaSessionId,
				buildSdp());
		Logger2.log("accept(), start media session");
		localNgnMediaService.startMediaSession(this.mediaSessionId);
	}

	public void setMediaVersion(String paramString) {
		this.mediaVersion = paramString;
	}

	/**
	 * The media call toggles instead of setting a value. The guard keeps a hold request in HOLD,
	 * or a resume request in ACTIVE, from flipping the state the wrong way. On a negative result
	 * the state is left unchanged.
	 */
	@Override
	public void setOnHold(boolean bHold) {
		Logger2.log("hold, isHold = " + bHold);
		if (((bHold) && (this.callState == CallState.HOLD))
				|| ((!bHold) && (this.callState == CallState.ACTIVE))) {
			Logger2.log("hold(), already in requested hold and unhold status, do nothing");
			return;
		}
		if (this.session.getEngine().getMediaService()
				.toggleHoldResumeWithSessionId(this.mediaSessionId) < 0) {
			Logger2.log("hold(), hold failed");
			return;
		}
		CallState state = null;
		if (bHold)
			state = CallState.HOLD;
		else
			state = CallState.ACTIVE;
		setCallState(state);
	}

	@Override
	public void reject2() {
		Logger2.log("reject()");
		rejectWithCause(10);
	}

	@Override
	public void hangUp() {
		endCall(1, true);
	}

	/**
	 * Returns null while no media session exists. Otherwise it returns the media service's
	 * statistics string for the session.
	 */
	@Override
	public String getSessionId() {
		return this.mediaSessionId <= 0L ? null : this.session
				.getEngine().getMediaService()
				.fecthMediaStat(this.mediaSessionId);
	}

	/**
	 * Drops the resource part, so "a@b/res" becomes "a@b".
	 */
	@Override
	public String getRemoteName() {
		String str = super.getRemoteName().split("\\/")[0];
		Logger2.log("getLocalName(), local name = " + str);
		return str;
	}

	@Override
	public String getCallerId() {
		String str = super.getCallerId().split("\\/")[0];
		if (isGoogleVoiceCall()) {
			str = str.split("\\@")[0];
		}
		Logger2.log("getRemoteName(), remote name = " + str);
		return str;
	}
}
