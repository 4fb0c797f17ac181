/*
 * Holds the shared state of one call and turns its state changes into analytics reports and
 * listener notifications. Subclasses fill the fields and call setCallState; entering DIALING,
 * CONNECTING, RINGING, ACTIVE or IDLE stamps a time and calls the matching CallReporter method,
 * and every real change posts code 100 to the handlers registered through attachHandler. The first
 * entry into ACTIVE starts a CallHandler poll every POLL_INTERVAL ms that samples quality through
 * candidateParser. IDLE stops the poll, sends the averaged quality and ends the reporter.
 * getDuration derives talk time from activeTime and endTime.
 */
package com.belrino.tiger.phone;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.SignalQuality;
import com.belrino.tiger.util.ChannelQualityMonitor;
import com.belrino.tiger.util.WeakHandlerNotifier;

public abstract class AbstractCall implements CallSession {

	/**
	 * The what code of the poll message: CallHandler matches on it, and IDLE removes pending polls
	 * by it.
	 */
	static final int MSG_CALL_POLL = 500;

	/**
	 * Delay in milliseconds between quality polls while the call is ACTIVE.
	 */
	static final int POLL_INTERVAL = 2000;

	protected String fromNumber;

	public String toNumber;

	public boolean outgoing;

	public CallState callState;

	/**
	 * Set at construction; CallReporter measures setup, ringback, accept, ICE and media times from
	 * it.
	 */
	public long startTime;

	protected long endTime;

	/**
	 * Stamped on each entry into CONNECTING; reportTalkTime measures from it.
	 */
	public long connectTime;

	/**
	 * Stays zero until the first ACTIVE; once nonzero it blocks a second poll chain and makes
	 * getDuration positive.
	 */
	protected long activeTime;

	protected boolean connected;

	public CallType callType;

	/**
	 * Returned by getQuality; CallReporter maps its numeric value to failure, end and status
	 * strings.
	 */
	protected int cause;

	protected CallReporter reporter;

	/**
	 * Fed by every poll; its averages are reported once, when the call goes IDLE.
	 */
	ChannelQualityMonitor candidateParser;

	public PhoneBase session;

	/**
	 * Last quality sent to listeners; CallHandler notifies only when a new sample differs from it.
	 */
	SignalQuality quality;

	@SuppressLint("HandlerLeak")
	Handler pollHandler = new CallHandler(this);

	protected WeakHandlerNotifier listeners = new WeakHandlerNotifier();

	/**
	 * Records the start time now and builds the reporter from pbase's context, so pbase must be
	 * non-null.
	 */
	public AbstractCall(PhoneBase pbase, final String fromNumber,
						final String toNumber) {
		session = pbase;
		this.fromNumber = fromNumber;
		this.toNumber = toNumber;
		startTime = System.currentTimeMillis();
		candidateParser = new ChannelQualityMonitor();
		reporter = new CallReporter(pbase.getContext());
	}

	@Override
	public void attachHandler(Handler handler) {
		listeners.register(handler);
	}

	public void setCallState(CallState newState) {
		// Setting the current state again is a no-op: no report and no notification.
		if (callState != newState) {
			Logger2.debug("setCallState(), new state = " + newState);
			callState = newState;
			switch (newState) {
			case DIALING:
				reporter.reportCallStart(this);
				break;

			case CONNECTING:
				// Re-entering CONNECTING overwrites connectTime, so the talk-time interval starts
				// from the latest entry.
				connectTime = System.currentTimeMillis();

				if (!outgoing) {
					reporter.reportAcceptTime(this);
				}
				break;
			// Outgoing calls time ringback here; incoming calls report their start here rather
			// than at DIALING.
			case RINGING:
				if (outgoing) {
					reporter.reportRingbackTime(this);
				} else {
					reporter.reportCallStart(this);
				}
				break;
			case ACTIVE:
				// Leaving and re-entering ACTIVE keeps the first activeTime and does not start a
				// second poll chain.
				if (0 == activeTime) {
					activeTime = System.currentTimeMillis();

					if (!outgoing) {
						reporter.reportTalkTime(this);
					}

					// start poll call quality.
					pollHandler.sendEmptyMessageDelayed(MSG_CALL_POLL,
							POLL_INTERVAL);
				}
				break;
			case IDLE:
				// Stamping endTime freezes getDuration at endTime minus activeTime.
				endTime = System.currentTimeMillis();

				// Dropping the pending poll stops sampling after the call ends.
				pollHandler.removeMessages(MSG_CALL_POLL);

				reporter.reportCallQuality(
						candidateParser.getAverageCurrent(),
						candidateParser.getAverageLoss(),
						candidateParser.getAverageScore());
				// finish builds the end summary, flushes it and clears the reporter's context; the
				// failure report below uses its own cache.
				reporter.finish(this);
				CallReporter.reportCallFailure(this);
				break;
			default:
				break;
			}

			Logger2.debug("setCallState(), notify CALL_STATE_CHANGE message");
			// Handlers attached after a change do not receive the earlier notifications.
			listeners.notifyHandlers(100, this);
		}
	}

	@Override
	public void detachHandler(Handler handler) {
		listeners.unregister(handler);
	}

	@Override
	public CallState getState() {
		return callState;
	}

	/**
	 * Zero before ACTIVE; while the call is live it grows with the clock. For example, activeTime
	 * 10 000 and endTime 70 000 give 60 000.
	 */
	@Override
	public long getDuration() {
		if (0 != activeTime) {
			if (0 == endTime) {
				return System.currentTimeMillis() - activeTime;
			} else {
				return endTime - activeTime;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Returns fromNumber in either direction; only getRemoteName and getCallerId choose by
	 * direction.
	 */
	@Override
	public String getRemoteNumber() {
		return fromNumber;
	}

	@Override
	public String getLocalNumber() {
		return toNumber;
	}

	/**
	 * For an outgoing call this gives fromNumber and for an incoming one toNumber; getCallerId
	 * takes the other number.
	 */
	@Override
	public String getRemoteName() {
		return outgoing ? fromNumber : toNumber;
	}

	@Override
	public String getCallerId() {
		return outgoing ? toNumber : fromNumber;
	}

	/**
	 * CallReporter measures its setup intervals from getStartTime (construction time) and its
	 * talk interval from getConnectTime (connectTime).
	 */
	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public long getConnectTime() {
		return connectTime;
	}

	@Override
	public boolean isOutgoing() {
		return outgoing;
	}

	@Override
	public CallType getCallType() {
		return callType;
	}

	/**
	 * Returns cause, the numeric value CallReporter uses to pick reasons.
	 */
	@Override
	public int getQuality() {
		return cause;
	}

	@Override
	public String toString() {
		return new StringBuilder().append("CallState = ").append(callState)
				.append(", isOutgoing = ").append(outgoing).toString();
	}
}
