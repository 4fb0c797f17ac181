/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: one media session (SDP offer and
 * answer, ICE candidates over the given STUN/TURN servers, transport and device). Negotiation runs
 * in process and reports through the engine's MediaCallback as the native engine would: local
 * payload and candidates ready, remote payloads matched (the offer must hold an audio stream with a
 * codec this side knows), remote candidates ready, transport and media ready. No audio flows.
 */
package org.fenvavia.tinyWRAP;

import java.util.HashMap;
import java.util.Map;

public class MediaSessionMgr {
	private static final String[] KNOWN_PAYLOADS = {"0", "8", "101"};
	private static int nextPort = 40000;

	final long id;
	private final MediaEngine engine;
	private final twrap_media_type_t type;
	private final String localIp;
	private final int localPort;
	private final boolean sending;
	private String stunServer;
	private int stunPort;
	private String turnServer;
	private int turnPort;
	private String remoteCandidates = "";
	private boolean transportStarted;
	private boolean started;
	private boolean deviceStarted;
	private int aliveTimeout;
	private int gain;
	private int dtmfSent;
	private final Map<String, Integer> consumerValues = new HashMap<String, Integer>();
	private final Map<String, Integer> producerValues = new HashMap<String, Integer>();

	public MediaSessionMgr(MediaEngine engine, long id, twrap_media_type_t type, String ipAddress, boolean sending, boolean rtcpMux, boolean ice) {
		this.engine = engine;
		this.id = id;
		this.type = type;
		this.localIp = (ipAddress == null || ipAddress.length() == 0) ? "127.0.0.1" : ipAddress;
		this.sending = sending;
		synchronized (MediaSessionMgr.class) {
			this.localPort = nextPort;
			nextPort += 2;
		}
	}

	/**
	 * Each defaults setter here ignores its argument and returns true, while the real binding
	 * stores the value as a library-wide default for media sessions created afterwards.
	 */
	public static boolean defaultsSetEchoTail(int tail) {
		return true;
	}

	public static boolean defaultsSetEchoSkew(int skew) {
		return true;
	}

	public static boolean defaultsSetAgcEnabled(boolean enabled) {
		return true;
	}

	public static boolean defaultsSetVadEnabled(boolean enabled) {
		return true;
	}

	public static boolean defaultsSetBandwidthLevel(tmedia_bandwidth_level_t level) {
		return true;
	}

	public static boolean defaultsSetEchoSuppEnabled(boolean enabled) {
		return true;
	}

	public static boolean defaultsSetNoiseSuppEnabled(boolean enabled) {
		return true;
	}

	private void raise(tmedia_event_code_t code, String phrase, String sdp) {
		engine.raise(new MediaEvent(tmedia_event_type_t.tmedia_event_type_event_session, code, phrase, this, sdp));
	}

	/**
	 * Always null in this stub, while the real binding returns the proxy plugin attached to the
	 * session's consumer (or producer, below) for that media type.
	 */
	public ProxyPlugin findProxyPluginConsumer(twrap_media_type_t mediaType) {
		return null;
	}

	public ProxyPlugin findProxyPluginProducer(twrap_media_type_t mediaType) {
		return null;
	}

	/**
	 * Only records the value by key and ignores the media type, as the producer setter below does;
	 * the real binding hands the key and value to the session's consumer for that media type.
	 */
	public boolean consumerSetInt32(twrap_media_type_t mediaType, String key, int value) {
		consumerValues.put(key, value);
		return true;
	}

	public boolean producerSetInt32(twrap_media_type_t mediaType, String key, int value) {
		producerValues.put(key, value);
		return true;
	}

	private String localSdp() {
		return "v=0\r\n"
				+ "o=- " + id + " 1 IN IP4 " + localIp + "\r\n"
				+ "s=-\r\n"
				+ "c=IN IP4 " + localIp + "\r\n"
				+ "t=0 0\r\n"
				+ "m=audio " + localPort + " RTP/AVP 0 8 101\r\n"
				+ "a=rtpmap:0 PCMU/8000\r\n"
				+ "a=rtpmap:8 PCMA/8000\r\n"
				+ "a=rtpmap:101 telephone-event/8000\r\n"
				+ (sending ? "a=sendrecv\r\n" : "a=recvonly\r\n");
	}

	public int fetchLocalOffer() {
		raise(tmedia_event_code_t.tmedia_event_local_payload_ready, "local payload ready", localSdp());
		return 0;
	}

	public int processRemoteOffer(String offer) {
		String matched = null;
		if (offer != null) {
			for (String line : offer.split("\r\n|\n")) {
				if (line.startsWith("m=audio ")) {
					String[] parts = line.split(" ");
					for (int i = 3; i < parts.length && matched == null; i++) {
						for (String known : KNOWN_PAYLOADS) {
							if (known.equals(parts[i])) {
								matched = parts[i];
							}
						}
					}
				}
			}
		}
		if (matched == null) {
			raise(tmedia_event_code_t.tmedia_event_remote_payloads_not_matched, "no audio payload matched", offer);
			return -1;
		}
		raise(tmedia_event_code_t.tmedia_event_remote_payloads_matched, "remote payloads matched", localSdp());
		return 0;
	}

	public boolean setSTUNServer(int iceProfile, String host, int port, String user, String password) {
		stunServer = host;
		stunPort = port;
		return true;
	}

	public boolean setTURNServer(String host, int port, String user, String password) {
		turnServer = host;
		turnPort = port;
		return true;
	}

	public int addUpdateRelayContext() {
		if (turnServer == null) {
			return -1;
		}
		raise(tmedia_event_code_t.tmedia_event_local_candidate_ready, "relay candidate ready", relayCandidate());
		return 0;
	}

	private String relayCandidate() {
		return "a=candidate:3 1 udp 16777215 " + turnServer + " " + (turnPort + 1) + " typ relay " + localIp + " " + localPort + "\r\n";
	}

	/** Gathers host, server-reflexive (with a STUN server) and relay (with a TURN server) candidates. */
	public int gatherLocalTransport() {
		StringBuilder sdp = new StringBuilder();
		sdp.append("a=candidate:1 1 udp 2130706431 ").append(localIp).append(' ').append(localPort).append(" typ host 0.0.0.0 0\r\n");
		if (stunServer != null && stunServer.length() > 0) {
			sdp.append("a=candidate:2 1 udp 1694498815 127.0.0.1 ").append(localPort).append(" typ srflx ").append(localIp).append(' ').append(localPort).append("\r\n");
		}
		if (turnServer != null && turnServer.length() > 0) {
			sdp.append(relayCandidate());
		}
		raise(tmedia_event_code_t.tmedia_event_local_candidate_ready, "local candidates ready", sdp.toString());
		return 0;
	}

	public int addRemoteCandidates(String lines) {
		if (lines == null || !lines.contains("candidate:")) {
			raise(tmedia_event_code_t.tmedia_event_remote_candidates_failed, "no remote candidate", lines);
			return -1;
		}
		remoteCandidates += lines;
		raise(tmedia_event_code_t.tmedia_event_remote_candidates_ready, "remote candidates ready", lines);
		return 0;
	}

	public int startTransport(String candidates) {
		if (candidates != null) {
			remoteCandidates += candidates;
		}
		if (!remoteCandidates.contains("candidate:")) {
			raise(tmedia_event_code_t.tmedia_event_ice_transport_failed, "ICE failed: no remote candidate", null);
			return -1;
		}
		transportStarted = true;
		raise(tmedia_event_code_t.tmedia_event_ice_transport_ready, "udp " + localIp + ":" + localPort, null);
		raise(tmedia_event_code_t.tmedia_event_ice_media_ready, "PCMU/8000", null);
		return 0;
	}

	public int stopTransport() {
		transportStarted = false;
		return 0;
	}

	public int start() {
		started = true;
		return 0;
	}

	public int stop() {
		started = false;
		return 0;
	}

	public int startMediaDevice(float frameRate, int orientation) {
		deviceStarted = true;
		return 0;
	}

	public int stopMediaDevice() {
		deviceStarted = false;
		return 0;
	}

	public String fetchMediaStat() {
		return "type=" + type + ";transport=" + transportStarted + ";started=" + started + ";device=" + deviceStarted
				+ ";dtmf=" + dtmfSent + ";gain=" + gain;
	}

	public boolean sendDTMF(int digit) {
		if (!started || digit < 0 || digit > 15) {
			return false;
		}
		dtmfSent++;
		return true;
	}

	public int setAliveTimeout(int seconds) {
		aliveTimeout = seconds;
		return 0;
	}

	/** Media keeps arriving while the session runs over a started transport. */
	public boolean isAliveBeforeTimeout(int timeout) {
		return started && transportStarted;
	}

	public int setGain(int gain) {
		this.gain = gain;
		return 0;
	}

	public void delete() {
		started = false;
		transportStarted = false;
	}
}
