package com.belrino.tiger.sip;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.phone.AbstractCall;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnMediaSessionEventArgs;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.ngn.services.INgnMediaService;
import org.fenvavia.ngn.services.INgnSipService;

/**
 * One SIP call: the INVITE dialog through the SIP service and its audio through a media session
 * with ICE over the relay (TURN) server the relay look-up names.
 * <p>
 * Outgoing: accept2() opens the media session, asks for the relay and sends the INVITE; the
 * answer's SDP is processed on CONNECTED. Incoming: the first accept2() (from IncomingCallListener)
 * opens the media session on the INVITE's SDP and rings; a later accept2() answers with the local
 * SDP and candidates (retried through message 102 until they are ready). The call is ACTIVE once
 * the media is ready. SIP and media events arrive on {@link #handler}.
 */
public class CallSession extends AbstractCall {

    /** Ring time-out (message 101) and relay look-up time-out (message 100), in ms. */
    private static final long RING_TIMEOUT = 60000L;
    private static final long RELAY_TIMEOUT = 10000L;

    final SipPhone engine;
    final Handler handler;
    long mediaSessionId = -1;
    private long callId = -1;
    private String remoteSdp;
    private String localAnswerSdp;
    private String localCandidates;
    private boolean transportStarted;
    private boolean answered;
    private boolean released;
    private boolean muted;

    private final INgnSipService.ISipEventListener sipEventListener = new SipEventDispatcher(this);
    private final INgnMediaService.IMediaEventListener mediaEventListener = new MediaEventDispatcher(this);
    private final ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver(this);

    public CallSession(SipPhone phone, String from, String to, CallType callType, boolean outgoing) {
        super(phone, from, to);
        this.engine = phone;
        this.outgoing = outgoing;
        this.callType = callType;
        this.handler = new CallMessageHandler(this);
        setCallState(outgoing ? CallState.DIALING : CallState.RINGING);

        phone.getEngine().getSipService().addListener(sipEventListener);
        phone.getEngine().getMediaService().addListener(mediaEventListener);
        phone.getContext().registerReceiver(connectivityReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setRemoteSdp(String sdp) {
        this.remoteSdp = sdp;
    }

    private INgnSipService sipService() {
        return engine.getEngine().getSipService();
    }

    private INgnMediaService mediaService() {
        return engine.getEngine().getMediaService();
    }

    /**
     * Opens the media session (sending, RTCP-mux and ICE on) and asks for the relay; message 100
     * gathers without it if the look-up does not answer in time.
     */
    private void openMediaSession() {
        String localIp = engine.getEngine().getNetworkService().getLocalIP(false);
        mediaSessionId = mediaService().createMediaSessionWithMediaType(NgnMediaType.Audio, localIp, false, true, true);
        new TurnFetcher(this).fetchTurn();
        handler.sendEmptyMessageDelayed(100, RELAY_TIMEOUT);
    }

    @Override
    public void accept2() {
        if (CallState.IDLE == callState) {
            return;
        }
        if (outgoing) {
            if (mediaSessionId >= 0) {
                return;
            }
            if (PresenceStatus.ONLINE != engine.getPresence()) {
                hangup2(30);
                return;
            }
            openMediaSession();
            int productCode = PhoneEngine.getInstance4().getConfig().getProduct().getCode();
            String remoteUri = SipAddressBuilder.buildAddress(fromNumber, toNumber, callType, productCode);
            String localUri = PhoneNumberUtils.getLocalUri(fromNumber);
            callId = sipService().makeCall(remoteUri, toNumber, localUri, fromNumber);
            Logger2.info("accept2(), outgoing call id = " + callId + ", remote uri = " + remoteUri);
            if (callId < 0) {
                hangup2(30);
                return;
            }
            handler.sendEmptyMessageDelayed(101, RING_TIMEOUT);
        } else if (mediaSessionId < 0) {
            // a new incoming call: prepare the answer and ring
            openMediaSession();
            mediaService().processRemoteOfferWithSessionId(mediaSessionId, remoteSdp);
            handler.sendEmptyMessageDelayed(101, RING_TIMEOUT);
        } else if (CallState.RINGING == callState && !answered) {
            // the user answers; the answer goes out once the local SDP and candidates are ready
            if (localAnswerSdp == null || localCandidates == null) {
                handler.sendEmptyMessageDelayed(102, 500L);
                return;
            }
            handler.removeMessages(101);
            answered = true;
            setCallState(CallState.CONNECTING);
            if (!sipService().acceptCall(callId, localAnswerSdp + localCandidates)) {
                hangup2(13);
            }
        }
    }

    /**
     * Ends the call with the given cause (BYE, or CANCEL while it rings); no-op once IDLE.
     */
    public void hangup2(int cause) {
        if (CallState.IDLE == callState) {
            return;
        }
        this.cause = cause;
        if (callId >= 0) {
            sipService().hangUpCall(callId);
        }
        release3();
        setCallState(CallState.IDLE);
    }

    /**
     * Turns down an incoming call with the SIP status sipCode; no-op once IDLE.
     */
    public void reject3(int sipCode, int cause) {
        if (CallState.IDLE == callState) {
            return;
        }
        this.cause = cause;
        if (callId >= 0) {
            sipService().rejectCall(callId, sipCode, sipCode == 486 ? "Busy Here" : "Decline");
        }
        release3();
        setCallState(CallState.IDLE);
    }

    @Override
    public void reject2() {
        reject3(603, 10);
    }

    @Override
    public void hangUp() {
        hangup2(1);
    }

    /**
     * Stops and destroys the media session and drops the listeners; runs once. Releasing the SIP
     * session hangs up a dialog still up, and the call ends with it.
     */
    @Override
    public void release3() {
        handler.removeMessages(100);
        handler.removeMessages(101);
        handler.removeMessages(102);
        if (released) {
            return;
        }
        released = true;
        if (mediaSessionId >= 0) {
            INgnMediaService mediaService = mediaService();
            mediaService.stopTransportWithSessionId(mediaSessionId);
            mediaService.stopMediaSession(mediaSessionId);
            mediaService.stopMediaDevice(mediaSessionId);
            mediaService.destroyMediaSession(mediaSessionId);
            mediaSessionId = -1;
        }
        sipService().removeListener(sipEventListener);
        mediaService().removeListener(mediaEventListener);
        engine.getContext().unregisterReceiver(connectivityReceiver);
        if (callId >= 0) {
            sipService().releaseCallSession(callId);
        }
        setCallState(CallState.IDLE);
    }

    @Override
    public void setOnHold(boolean onHold) {
        if ((onHold && CallState.HOLD == callState) || (!onHold && CallState.ACTIVE == callState)) {
            return;
        }
        if (mediaService().toggleHoldResumeWithSessionId(mediaSessionId) < 0) {
            return;
        }
        if (onHold) {
            sipService().holdCall(callId);
        } else {
            sipService().resumeCall(callId);
        }
        setCallState(onHold ? CallState.HOLD : CallState.ACTIVE);
    }

    @Override
    public void setMuted(boolean mute) {
        if (mediaService().setMuteWithSessionId(mediaSessionId, mute) < 0) {
            return;
        }
        this.muted = mute;
    }

    /**
     * The media statistics of the call; null without a media session.
     */
    @Override
    public String getSessionId() {
        return mediaSessionId <= 0L ? null : mediaService().fecthMediaStat(mediaSessionId);
    }

    /**
     * The relay look-up's answer. A failed look-up falls back to the relay saved from an earlier
     * call; with none, candidates are gathered without a relay.
     */
    public void onRelayAddressReady(boolean success, String host, int tcpPort, int udpPort, int tlsPort) {
        Logger2.info("onRelayAddressReady(), success = " + success + ", host = " + host + ", udp port = " + udpPort);
        handler.removeMessages(100);
        if (mediaSessionId < 0) {
            return;
        }
        SharedPreferences prefs = engine.getContext().getSharedPreferences(engine.getContext().getPackageName(), Context.MODE_PRIVATE);
        if (success) {
            new Thread(new RelayServerSaveTask(this, host, udpPort)).start();
        } else {
            host = prefs.getString("pref_key_relay_server_ip", null);
            udpPort = prefs.getInt("pref_key_relay_server_udp_port", -1);
        }
        MsNatContext natContext = null;
        if (!TextUtils.isEmpty(host) && udpPort > 0) {
            natContext = new MsNatContext();
            natContext.setTURNServer(host, udpPort, PhoneNumberUtils.getUserId(), null);
        }
        mediaService().gatherLocalTransportWithSessionId(mediaSessionId, natContext);
    }

    /**
     * The end cause for a call the network ended: SIP status and reason phrase to the causes
     * CallReporter knows.
     */
    static int causeOf(int sipCode, String phrase) {
        if (phrase != null) {
            if (phrase.contains("Invalid number in tels")) {
                return 35;
            }
            if (phrase.contains("OCS")) {
                return 27;
            }
            if (phrase.startsWith("Forbidden - Orig user not registered")) {
                return 30;
            }
        }
        switch (sipCode) {
            case 200:
            case 487:
                return 2;
            case 486:
            case 600:
                return 21;
            case 603:
                return 3;
            case 404:
            case 480:
                return 24;
            case 408:
                return 19;
            case 402:
                return 27;
            case 400:
            case 484:
                return 35;
            default:
                return 13;
        }
    }

    private String remoteCandidates(String sdp) {
        StringBuilder lines = new StringBuilder();
        if (sdp != null) {
            for (String line : sdp.split("\r\n|\n")) {
                if (line.startsWith("a=candidate:")) {
                    lines.append(line).append("\r\n");
                }
            }
        }
        return lines.toString();
    }

    private void startTransport() {
        if (transportStarted || localCandidates == null || mediaSessionId < 0
                || (outgoing ? CallState.CONNECTING != callState : !answered)) {
            return;
        }
        transportStarted = true;
        mediaService().startTransportWithSessionId(mediaSessionId, remoteCandidates(remoteSdp));
    }

    /**
     * INVITE events of this call: ringing, the answer, the end.
     */
    final void handleSipEvent(String action, NgnEventArgs args) {
        if (!NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action) || !(args instanceof NgnInviteEventArgs)) {
            return;
        }
        NgnInviteEventArgs invite = (NgnInviteEventArgs) args;
        if (invite.sessionId != callId || CallState.IDLE == callState) {
            return;
        }
        Logger2.info("handleSipEvent(), invite event = " + invite.eventType + ", " + invite.sipCode + " " + invite.phrase);
        switch (invite.eventType) {
            case RINGING:
                if (outgoing) {
                    setCallState(CallState.RINGING);
                }
                break;
            case CONNECTED:
                handler.removeMessages(101);
                if (outgoing) {
                    remoteSdp = invite.sdp;
                    setCallState(CallState.CONNECTING);
                    mediaService().processRemoteOfferWithSessionId(mediaSessionId, remoteSdp);
                }
                mediaService().startMediaSession(mediaSessionId);
                startTransport();
                break;
            case TERMINATED:
                cause = causeOf(invite.sipCode, invite.phrase);
                release3();
                setCallState(CallState.IDLE);
                break;
            default:
                break;
        }
    }

    /**
     * A media failure ends an outgoing or answered call, and turns down one still ringing.
     */
    private void endOnMediaFailure(int failure) {
        if (outgoing || CallState.RINGING != callState) {
            hangup2(failure);
        } else {
            reject3(488, failure);
        }
    }

    /**
     * Media events of this call's media session.
     */
    final void handleMediaEvent2(String action, NgnEventArgs args) {
        if (!NgnMediaSessionEventArgs.ACTION_SESSION_EVENT.equals(action) || !(args instanceof NgnMediaSessionEventArgs)) {
            return;
        }
        NgnMediaSessionEventArgs event = (NgnMediaSessionEventArgs) args;
        if (mediaSessionId < 0 || event.sessionId != mediaSessionId || CallState.IDLE == callState) {
            return;
        }
        Logger2.info("handleMediaEvent(), media event = " + event.eventType);
        switch (event.eventType) {
            case MS_EVENT_REMOTE_PAYLOADS_MATCHED:
                if (!outgoing) {
                    localAnswerSdp = event.sdp;
                }
                break;
            case MS_EVENT_LOCAL_CANDIDATE_READY:
                StringBuilder lines = new StringBuilder(localCandidates == null ? "" : localCandidates);
                for (String line : event.sdp.split("\r\n")) {
                    if (line.startsWith("a=candidate:")) {
                        CandidateLine candidate = new CandidateLine(this, line.substring(12));
                        Logger2.info("local candidate " + candidate.getType() + " " + candidate.getIp() + ":" + candidate.getPort());
                        lines.append(line).append("\r\n");
                    }
                }
                localCandidates = lines.toString();
                startTransport();
                break;
            case MS_EVENT_MEDIA_READY:
                mediaService().startMediaDevice(mediaSessionId, 8000.0F, 1);
                setCallState(CallState.ACTIVE);
                break;
            case MS_EVENT_LOCAL_PAYLOAD_FAILED:
                endOnMediaFailure(5);
                break;
            case MS_EVENT_REMOTE_PAYLOADS_NOT_MATCHED:
                endOnMediaFailure(6);
                break;
            case MS_EVENT_STREAM_DEACTIVE:
                endOnMediaFailure(8);
                break;
            case MS_EVENT_TRANSPORT_FAILED:
            case MS_EVENT_MEDIA_FAILED:
                endOnMediaFailure(20);
                break;
            default:
                break;
        }
    }
}
