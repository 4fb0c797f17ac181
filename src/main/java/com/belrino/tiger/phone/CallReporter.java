/*
 * Converts call events into bucketed analytics properties, grouped by event name in a
 * PendingDataCache and sent when the cache is flushed. Each AbstractCall owns one reporter.
 * setCallState calls the timing methods as the state changes and calls finish at IDLE; finish adds
 * end reason, role, network and init status, flushes, and drops the context. Timings run from the
 * call's start or connect time and are reduced to coarse ranges, while the numeric cause from
 * getQuality picks the reason strings. The static failure and media-device methods build their own
 * cache and flush it at once.
 */
package com.belrino.tiger.phone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.util.PendingDataCache;

public class CallReporter {

	private PendingDataCache tracker;

	private Context context;

	public CallReporter(Context context) {
		this.context = context;
		tracker = new PendingDataCache();
	}

	/**
	 * Priority is Relay, then Stun, then Peer; for example, from "srflx" and to "relay" give
	 * Relay, and any pair outside these three types gives Direct.
	 */
	private static String toNatType(String from, String to) {
		Logger2.debug("getNatTypeFromHostType(), from ip type = " + from
				+ ", to ip type = " + to);

		String type = "Direct";
		if ("relay".equals(from) || "relay".equals(to)) {
			type = "Relay";
		} else if ("srflx".equals(from) || "srflx".equals(to)) {
			type = "Stun";
		} else if ("prflx".equals(from) || "prflx".equals(to)) {
			type = "Peer";
		}

		return type;
	}

	/**
	 * getCallType must be non-null, since a switch on a null enum throws NullPointerException;
	 * types outside the four cases add no keys.
	 */
	private void reportRoleAndAgent(String event, CallSession session) {
		switch (session.getCallType()) {
		case XMPP_TO_XMPP: {
			tracker.put(event, "Role",
					session.isOutgoing() ? "Caller_Gtalk"
							: "Callee_Gtalk");
			tracker.put(event, "PeerAgent",
					"GTalk");
			break;
		}
		case XMPP_TO_NUMBER: {
			tracker.put(event, "Role",
					session.isOutgoing() ? "Caller_Number"
							: "Callee_Number");
			tracker.put(event, "PeerAgent",
					"GoogleVoice");
			break;
		}
		case SIP_TO_SIP: {
			tracker.put(event, "Role",
					session.isOutgoing() ? "Caller_Belrino"
							: "Callee_Belrino");
			tracker.put(event, "PeerAgent",
					"BelriNo");
			break;
		}
		case SIP_TO_NUMBER:
			tracker.put(event, "Role",
					session.isOutgoing() ? "Caller_SipNumber"
							: "Callee_SipNumber");
			tracker.put(event, "PeerAgent",
					"BelriNo");
			break;
		default:
			break;
		}
	}

	/**
	 * Sends two events immediately, independent of any call's tracker.
	 */
	public static void reportMediaDeviceFailure(boolean isOutgoing) {
		PendingDataCache cache = new PendingDataCache();
		cache.put("Call_StartMediaDevice_Failed",
				"Role",
				isOutgoing ? "Caller" : "Callee");
		cache.put("Call_Failed", "Reason", "Unknown");
		cache.flush();
	}

	private void reportNetwork(String event) {
		// Adds nothing once finish has cleared the context; a connected network that is neither
		// Wi-Fi nor mobile also adds no key.
		if (null != context) {
			NetworkInfo networkInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if ((null != networkInfo) && networkInfo.isConnected()) {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					tracker.put(event, "Network", "WiFi");
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					tracker.put(event, "Network", "Celluar");
				}
			} else {
				tracker.put(event, "Network", "NotReachable");
			}
		}
	}

	/**
	 * Takes the text between the first '[' and the first ']', splits it on single spaces, and only
	 * when there are exactly eight tokens treats tokens 1 and 5 as the two host types. For
	 * example, "[a relay b c d host e f]" gives Relay, and seven tokens give unknown.
	 */
	private static String parseNatType(String candidate) {
		String ret = "unknown";

		if (TextUtils.isEmpty(candidate)) {
			return ret;
		}

		// the candidate description is enclosed in square brackets
		int start = candidate.indexOf('[');
		if (-1 == start) {
			return ret;
		}

		int end = candidate.indexOf(']');
		if (-1 == end) {
			return ret;
		}

		// A ']' before the first '[', as in "]x[", yields unknown.
		if (end <= start) {
			return ret;
		}

		String candidateNat = candidate.substring(start + 1, end);
		String[] components = candidateNat.split(" ");
		if ((null != components) && 8 == components.length) {
			String from = components[1];
			String to = components[5];

			ret = toNatType(from, to);
		}

		return ret;
	}

	/**
	 * Called at every IDLE; only the cause values listed below produce a report, and any other
	 * cause, zero included, sends nothing.
	 */
	public static void reportCallFailure(CallSession call) {
		if (null == call) {
			return;
		}

		// Call types other than the two checked below keep this default label.
		String callType = "GVoice";
		if (CallType.SIP_TO_SIP == call.getCallType()) {
			callType = "SIP";
		} else if (CallType.XMPP_TO_XMPP == call.getCallType()) {
			callType = "Gtalk";
		}

		String reason;
		switch (call.getQuality()) {

		case 19:
			reason = "RemoteTimeout";
			break;

		case 28:
			reason = "RemoteTimeout";
			break;

		case 27:
			reason = "NoCredit";
			break;

		case 30:
			// Cause 30 depends on the type: SIP_TO_SIP gets SipNotConnected and every other type
			// gets SelfOffline.
			reason = CallType.SIP_TO_SIP == call.getCallType() ? "SipNotConnected"
					: "SelfOffline";
			break;

		case 34:
			reason = "RemoteNetworkFailure";
			break;

		case 24:
			reason = "SipRemoteOffline";
			break;

		case 21:
			reason = "RemoteBusy";
			break;

		case 35:
			reason = "InvaildNumber";
			break;

		default:
			return;
		}

		PendingDataCache cache = new PendingDataCache();
		cache.put("Call_Failed", "Type", callType);
		cache.put("Call_Failed", "Reason", reason);
		cache.flush();
	}

	private void reportCallEnd(CallSession call) {
		// Adds a duration bucket only after talk time; upper bounds are inclusive, so 60 000 ms
		// gives 0-1min and 60 001 gives 1-5min.
		if (call.getDuration() > 0L) {
			long callDuration = call.getDuration();

			if (callDuration <= 60000L) {
				tracker.put("Call_End",
						"CallDuration",
						"0-1min");
			} else if (callDuration <= 300000L) {
				tracker.put("Call_End",
						"CallDuration",
						"1-5min");
			} else if (callDuration <= 600000L) {
				tracker.put("Call_End",
						"CallDuration",
						"5-10min");
			} else if (callDuration <= 1800000L) {
				tracker.put("Call_End",
						"CallDuration",
						"10-30min");
			} else if (callDuration <= 3600000L) {
				tracker.put("Call_End",
						"CallDuration",
						"30-60min");
			} else {
				tracker.put("Call_End",
						"CallDuration",
						"1h+");
			}
		}

		switch (call.getQuality()) {
		case 1:
			tracker.put("Call_End", "EndReason",
					"Self_Hangup");
			break;

		case 2:
			tracker.put("Call_End", "EndReason",
					"Remote_Hangup");
			break;

		case 13:
		case 17:
		case 23:
			// These causes set Connection_Lost only after talk time; before that, no EndReason is
			// put at all.
			if (call.getDuration() > 0L) {
				tracker.put("Call_End",
						"EndReason",
						"Connection_Lost");
			}
			break;

		default:
			tracker.put("Call_End", "EndReason",
					"NA");
		}

		reportRoleAndAgent("Call_End", call);

		reportNetwork("Call_End");

		// Any talk time means Success; otherwise cause and direction choose the status, and a
		// listed cause in the other direction, such as cause 1 on an incoming call, sets none.
		if (call.getDuration() > 0L) {
			tracker.put("Call_Init", "CallStatus",
					"Success");
		} else {
			switch (call.getQuality()) {
			case 2:
			case 11:
				if (!call.isOutgoing()) {
					tracker.put("Call_Init", "CallStatus",
							"Missed");
				}
				break;
			case 1:
				if (call.isOutgoing()) {
					tracker.put("Call_Init", "CallStatus",
							"Canceled");
				}
				break;
			case 3:
				if (call.isOutgoing()) {
					tracker.put("Call_Init", "CallStatus",
							"Remote_Rejected");
				}
				break;
			case 10:
				if (!call.isOutgoing()) {
					tracker.put("Call_Init", "CallStatus",
							"Rejected");
				}
				break;
			default:
				tracker.put("Call_Init", "CallStatus",
						"Failed");
				break;
			}
		}
	}

	/**
	 * Each value goes into a range with an inclusive upper bound; negative or NaN input matches no
	 * branch and adds no key. For example, loss 3.5 gives 2-5% and sc 4.7 gives 4-5.
	 */
	public void reportCallQuality(float delay, float loss, float sc) {
		String delayLevel = null;

		if ((delay >= 0.0F) && (delay <= 1.0F)) {
			delayLevel = "0-1";
		} else if ((delay > 1.0F) && (delay <= 2.0F)) {
			delayLevel = "1-2";
		} else if ((delay > 2.0F) && (delay <= 3.0F)) {
			delayLevel = "2-3";
		} else if ((delay > 3.0F) && (delay <= 5.0F)) {
			delayLevel = "3-5";
		} else if ((delay > 5.0F) && (delay <= 10.0F)) {
			delayLevel = "5-10";
		} else if (delay > 10.0F) {
			delayLevel = "10+";
		}

		if (!TextUtils.isEmpty(delayLevel)) {
			tracker.put("Call_End_Quality",
					"Latency", delayLevel);
		}

		String lossLevel = null;

		if ((loss >= 0.0F) && (loss <= 2.0F)) {
			lossLevel = "0-2%";
		} else if ((loss > 2.0F) && (loss <= 5.0F)) {
			lossLevel = "2-5%";
		} else if ((loss > 5.0F) && (loss <= 10.0F)) {
			lossLevel = "5-10%";
		} else if ((loss > 10.0F) && (loss <= 20.0F)) {
			lossLevel = "10-20%";
		} else if ((loss > 20.0F) && (loss <= 50.0F)) {
			lossLevel = "20-50%";
		} else if (loss > 50.0F) {
			lossLevel = "50+";
		}

		if (!TextUtils.isEmpty(lossLevel)) {
			tracker.put("Call_End_Quality",
					"LossProbability", lossLevel);
		}

		String scLevel = null;
		if ((sc >= 0.0F) && (sc <= 1.0F)) {
			scLevel = "0-1";
		} else if ((sc > 1.0F) && (sc <= 2.0F)) {
			scLevel = "1-2";
		} else if ((sc > 2.0F) && (sc <= 3.0F)) {
			scLevel = "2-3";
		} else if ((sc > 3.0F) && (sc <= 4.0F)) {
			scLevel = "3-4";
		} else if ((sc > 4.0F)) {
			scLevel = "4-5";
		}

		if (!TextUtils.isEmpty(scLevel)) {
			tracker.put("Call_End_Quality",
					"CallQuality", scLevel);
		}
	}

	/**
	 * Must come after the call's other reports, because the end summary is built and flushed here
	 * and the context is then cleared for later reportNetwork calls.
	 */
	public void finish(CallSession call) {
		reportCallEnd(call);
		tracker.flush();
		context = null;
	}

	/**
	 * Splits the SDP on CRLF. Each line containing a=rtpmap: with exactly two space-separated
	 * parts adds the second part up to its '/', and the names are joined with ';'; for example,
	 * "a=rtpmap:0 PCMU/8000" adds PCMU.
	 */
	public void reportCodecs(String sdp) {
		String[] lines = sdp.split("\r\n");
		if ((null == lines) || (0 == lines.length)) {
			return;
		}

		String codecs = "";
		for (String line : lines) {
			if (line.contains("a=rtpmap:")) {
				String[] codecPair = line.split(" ");
				if ((null != codecPair) && 2 == codecPair.length) {
					int offset = codecPair[1].indexOf('/');
					if (-1 == offset) {
						continue;
					}

					if (!TextUtils.isEmpty(codecs)) {
						codecs = codecs + ";";
					}

					codecs = codecs + codecPair[1].substring(0, offset);
				}
			}
		}

		if (!TextUtils.isEmpty(codecs)) {
			tracker.put("Call_End_Quality",
					"Codec", codecs);
		}
	}

	public void reportCallStart(CallSession session) {
		reportRoleAndAgent("Call_Init", session);
		reportNetwork("Call_Init");
	}

	/**
	 * Puts the given name directly under the same key that reportCodecs fills.
	 */
	public void reportCodec(String codec) {
		tracker.put("Call_End_Quality",
				"Codec", codec);
	}

	/**
	 * Both keys always get the same whole-minute bucket measured from getStartTime. For example,
	 * 90 000 ms gives 1-2.
	 */
	public void reportCandidateSetupTime(CallSession call) {
		String stunSetupTime = null;
		String relaySetupTime = null;
		long setupTime = System.currentTimeMillis() - call.getStartTime();

		if (setupTime <= 60000L) {
			stunSetupTime = "0-1";
			relaySetupTime = "0-1";
		} else if ((setupTime > 60000L) && (setupTime <= 120000L)) {
			stunSetupTime = "1-2";
			relaySetupTime = "1-2";
		} else if ((setupTime > 120000L) && (setupTime <= 180000L)) {
			stunSetupTime = "2-3";
			relaySetupTime = "2-3";
		} else if ((setupTime > 180000L) && (setupTime <= 240000L)) {
			stunSetupTime = "3-4";
			relaySetupTime = "3-4";
		} else {
			stunSetupTime = "4+";
			relaySetupTime = "4+";
		}

		if (null != stunSetupTime) {
			tracker.put("Call_Init_Time",
					"StunCandidateSetupTime",
					stunSetupTime);
		}
		if (null != relaySetupTime) {
			tracker.put("Call_Init_Time",
					"RelayCandidateSetupTime",
					relaySetupTime);
		}
	}

	/**
	 * Parses and puts a value on every call, unlike reportIceNat, which keeps the first.
	 */
	public void reportMediaNat(String candidate) {
		tracker.put("Call_End", "MediaNAT",
				parseNatType(candidate));
	}

	public void reportRingbackTime(CallSession call) {
		String ringbackTime = null;
		// Whole-minute range of the time since getStartTime; for example, 120 000 ms gives 1-2 and
		// 120 001 gives 2-3.
		long time = System.currentTimeMillis() - call.getStartTime();

		if (time <= 60000L) {
			ringbackTime = "0-1";
		} else if ((time > 60000L) && (time <= 120000L)) {
			ringbackTime = "1-2";
		} else if ((time > 120000L) && (time <= 180000L)) {
			ringbackTime = "2-3";
		} else if ((time > 180000L) && (time <= 240000L)) {
			ringbackTime = "3-4";
		} else {
			ringbackTime = "4+";
		}

		if (null != ringbackTime) {
			tracker.put("Call_Init_Time",
					"CallerRingbackStartTime",
					ringbackTime);
		}
	}

	public void reportIceNat(String candidate) {
		// Only the first candidate sets ICENAT; later ones are ignored.
		if (!tracker.contains("Call_Init", "ICENAT")) {
			tracker.put("Call_Init", "ICENAT",
					parseNatType(candidate));
		}
	}

	public void reportAcceptTime(CallSession call) {
		String acceptTime = null;
		// Uses a five-minute scale from getStartTime; for example, 400 000 ms gives 5-10.
		long time = System.currentTimeMillis() - call.getStartTime();

		if (time <= 300000L) {
			acceptTime = "0-5";
		} else if ((time > 300000L) && (time <= 600000L)) {
			acceptTime = "5-10";
		} else if ((time > 600000L) && (time <= 1200000L)) {
			acceptTime = "10-20";
		} else if ((time > 1200000L) && (time <= 2400000L)) {
			acceptTime = "20-40";
		} else {
			acceptTime = "40+";
		}

		if (null != acceptTime) {
			tracker.put("Call_End_Time",
					"CalleeAcceptTime",
					acceptTime);
		}
	}

	/**
	 * Measured from getConnectTime, unlike the other timings, which use getStartTime.
	 */
	public void reportTalkTime(CallSession call) {
		String talkTime = null;
		// If connectTime is still zero, the interval equals the current clock value and falls into
		// 4+.
		long time = System.currentTimeMillis() - call.getConnectTime();

		if (time <= 60000L) {
			talkTime = "0-1";
		} else if ((time > 60000L) && (time <= 120000L)) {
			talkTime = "1-2";
		} else if ((time > 120000L) && (time <= 180000L)) {
			talkTime = "2-3";
		} else if ((time > 180000L) && (time <= 240000L)) {
			talkTime = "3-4";
		} else {
			talkTime = "4+";
		}

		if (null != talkTime) {
			tracker.put("Call_End_Time",
					"CalleeAcceptToTalkTime",
					talkTime);
		}
	}

	public void reportIceReadyTime(CallSession call) {
		// Guarded, so only the first ready signal is timed.
		if (!tracker.contains("Call_Init_Time",
				"ICEFirstCheckReadyTime")) {
			String iceReadyTime = null;
			long time = System.currentTimeMillis() - call.getStartTime();

			if (time <= 60000L) {
				iceReadyTime = "0-1";
			} else if ((time > 60000L) && (time <= 120000L)) {
				iceReadyTime = "1-2";
			} else if ((time > 120000L) && (time <= 180000L)) {
				iceReadyTime = "2-3";
			} else if ((time > 180000L) && (time <= 240000L)) {
				iceReadyTime = "3-4";
			} else {
				iceReadyTime = "4+";
			}

			if (null != iceReadyTime) {
				tracker.put("Call_Init_Time",
						"ICEFirstCheckReadyTime",
						iceReadyTime);
			}
		}
	}

	public void reportMediaSetupTime(CallSession call) {
		String mediaSetupTime = null;
		// Same five-minute scale as reportAcceptTime, filed under Call_End_Time.
		long time = System.currentTimeMillis() - call.getStartTime();

		if (time <= 300000L) {
			mediaSetupTime = "0-5";
		} else if ((time > 300000L) && (time <= 600000L)) {
			mediaSetupTime = "5-10";
		} else if ((time > 600000L) && (time <= 1200000L)) {
			mediaSetupTime = "10-20";
		} else if ((time > 1200000L) && (time <= 2400000L)) {
			mediaSetupTime = "20-40";
		} else {
			mediaSetupTime = "40+";
		}

		if (null != mediaSetupTime) {
			tracker.put("Call_End_Time",
					"MediaSetupTime",
					mediaSetupTime);
		}
	}
}
