/*
 * Receives native SIP stack callbacks. For each event it maps the code or event type to an
 * Ngn*EventArgs value, updates the matching Java state (stack state, registration session or call
 * session), then calls the listeners in the order they were added. Stack and registration session
 * are looked up through NgnSipService on each event, so when they do not exist yet only the state
 * change is skipped. Every handler returns 0 on every path; unknown codes, other dialog events and
 * INVITE final errors are dropped without a broadcast.
 */
package org.fenvavia.ngn.services.impl;

import java.util.concurrent.CopyOnWriteArrayList;

import org.fenvavia.ngn.events.MediaSessionDialogEventArgs;
import org.fenvavia.ngn.events.MediaSessionDialogEventTypes;
import org.fenvavia.ngn.events.MediaSessionOptionsEventArgs;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.events.NgnMessagingEventArgs;
import org.fenvavia.ngn.events.NgnMessagingEventTypes;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.events.NgnStackEventArgs;
import org.fenvavia.ngn.events.NgnStackEventTypes;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.sip.NgnRegistrationSession;
import org.fenvavia.ngn.sip.NgnSipSession.ConnectionState;
import org.fenvavia.ngn.sip.NgnSipStack;
import org.fenvavia.tinyWRAP.CallSession;
import org.fenvavia.tinyWRAP.DialogEvent;
import org.fenvavia.tinyWRAP.InviteEvent;
import org.fenvavia.tinyWRAP.MessagingEvent;
import org.fenvavia.tinyWRAP.OptionsEvent;
import org.fenvavia.tinyWRAP.RegistrationEvent;
import org.fenvavia.tinyWRAP.SipCallback;
import org.fenvavia.tinyWRAP.StackEvent;
import org.fenvavia.tinyWRAP.tinyWRAPConstants;
import org.fenvavia.tinyWRAP.tsip_message_event_type_t;

/**
 * Turns the SIP stack's events into Ngn*EventArgs, moves the sessions' connection states, and
 * hands each event to every listener on the stack's thread.
 */
public class NgnSipCallback extends SipCallback implements tinyWRAPConstants {
	private final NgnSipService mSipService;
	/**
	 * Copy-on-write, so a listener can add or remove listeners during a broadcast while the loop
	 * keeps iterating its snapshot.
	 */
	private final CopyOnWriteArrayList<INgnSipService.ISipEventListener> mListeners = new CopyOnWriteArrayList<INgnSipService.ISipEventListener>();

	public NgnSipCallback(NgnSipService sipService) {
		mSipService = sipService;
	}

	public void addListener(INgnSipService.ISipEventListener listener) {
		mListeners.add(listener);
	}

	public void removeListener(INgnSipService.ISipEventListener listener) {
		mListeners.remove(listener);
	}

	private void broadcast(String action, NgnEventArgs args) {
		// A listener that throws stops the rest of this broadcast, and the exception propagates
		// out of the stack callback.
		for (INgnSipService.ISipEventListener listener : mListeners) {
			listener.onSipEvent(action, args);
		}
	}

	private void setRegistrationState(ConnectionState state) {
		// Null before any registration session exists; the state change is then skipped, but the
		// event is still broadcast.
		NgnRegistrationSession regSession = mSipService.getRegSession();
		if (regSession != null) {
			regSession.setConnectionState(state);
		}
	}

	@Override
	public int OnStackEvent(StackEvent e) {
		NgnSipStack stack = mSipService.getSipStack();
		NgnStackEventTypes type;
		// Only the five stack codes below are broadcast; any other code returns before reaching
		// the broadcast.
		switch (e.getCode()) {
		case tsip_event_code_stack_started:
			type = NgnStackEventTypes.START_OK;
			if (stack != null) {
				stack.setState(NgnSipStack.STACK_STATE.STARTED);
			}
			break;
		case tsip_event_code_stack_failed_to_start:
			type = NgnStackEventTypes.START_NOK;
			if (stack != null) {
				stack.setState(NgnSipStack.STACK_STATE.STOPPED);
			}
			break;
		case tsip_event_code_stack_stopped:
			type = NgnStackEventTypes.STOP_OK;
			if (stack != null) {
				stack.setState(NgnSipStack.STACK_STATE.STOPPED);
			}
			// A stopped stack also ends the registration, so the registration session reads
			// TERMINATED without waiting for a REGISTER response.
			setRegistrationState(ConnectionState.TERMINATED);
			break;
		case tsip_event_code_stack_failed_to_stop:
			// A failed stop leaves the stack state as it was.
			type = NgnStackEventTypes.STOP_NOK;
			break;
		case tsip_event_code_stack_disconnected:
			type = NgnStackEventTypes.ERR_DISCONNECTED;
			if (stack != null) {
				stack.setState(NgnSipStack.STACK_STATE.STOPPED);
			}
			setRegistrationState(ConnectionState.TERMINATED);
			break;
		default:
			return 0;
		}
		broadcast(NgnStackEventArgs.ACTION_STACK_EVENT, new NgnStackEventArgs(type, e.getPhrase()));
		return 0;
	}

	/**
	 * 1xx: in progress; 2xx: registered; anything else: refused.
	 */
	@Override
	public int OnRegistrationEvent(RegistrationEvent e) {
		short code = e.getCode();
		NgnRegistrationEventTypes type;
		// Example: 100 Trying gives INPROGRESS and CONNECTING, 200 OK gives OK and CONNECTED, and
		// 401 or 403 gives NOK and TERMINATED. A 3xx redirect also counts as refused.
		if (code < 200) {
			type = NgnRegistrationEventTypes.REGISTRATION_INPROGRESS;
			setRegistrationState(ConnectionState.CONNECTING);
		} else if (code < 300) {
			type = NgnRegistrationEventTypes.REGISTRATION_OK;
			setRegistrationState(ConnectionState.CONNECTED);
		} else {
			type = NgnRegistrationEventTypes.REGISTRATION_NOK;
			setRegistrationState(ConnectionState.TERMINATED);
		}
		broadcast(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT,
				new NgnRegistrationEventArgs(e.getBaseSession().getId(), type, code, e.getPhrase()));
		return 0;
	}

	@Override
	public int OnOptionsEvent(OptionsEvent e) {
		broadcast(MediaSessionOptionsEventArgs.ACTION_OPTION_EVENT,
				new MediaSessionOptionsEventArgs(e.getBaseSession().getId(), e.getPhrase()));
		return 0;
	}

	@Override
	public int OnDialogEvent(DialogEvent e) {
		// Only request timeouts are passed on; every other dialog event is dropped.
		if (e.getCode() == tsip_event_code_dialog_request_timeout) {
			broadcast(MediaSessionDialogEventArgs.ACTION_DIALOG_TIMEOUT_EVENT,
					new MediaSessionDialogEventArgs(MediaSessionDialogEventTypes.TIMEOUT, e.getPhrase()));
		}
		return 0;
	}

	@Override
	public int OnInviteEvent(InviteEvent e) {
		CallSession call = e.getSession();
		short code = e.getCode();
		NgnAVSession session;
		NgnInviteEventTypes type;
		switch (e.getType()) {
		case tsip_i_newcall:
			// takeIncomingSession runs before the broadcast, so whatever it sets up for the native
			// CallSession exists when listeners handle INCOMING.
			session = NgnAVSession.takeIncomingSession(mSipService.getSipStack(), call);
			type = NgnInviteEventTypes.INCOMING;
			break;
		case tsip_ao_request:
			// The result is checked for null below. A call id with no NgnAVSession still gets its
			// event broadcast; only the state change is skipped.
			session = NgnAVSession.getSession(call.getId());
			if (code < 200) {
				// Example: 180 Ringing and 183 Session Progress give RINGING, while 100 Trying or
				// any other 1xx gives INPROGRESS.
				type = (code == 180 || code == 183) ? NgnInviteEventTypes.RINGING : NgnInviteEventTypes.INPROGRESS;
			} else if (code < 300) {
				type = NgnInviteEventTypes.CONNECTED;
				if (session != null) {
					session.setConnectionState(ConnectionState.CONNECTED);
				}
			} else {
				// a final error: the dialog's end follows with the same status
				return 0;
			}
			break;
		case tsip_dialog_terminated:
			session = NgnAVSession.getSession(call.getId());
			type = NgnInviteEventTypes.TERMINATED;
			if (session != null) {
				session.setConnectionState(ConnectionState.TERMINATED);
			}
			break;
		default:
			return 0;
		}
		// For INCOMING and TERMINATED, code is whatever the native event carried. from, to and sdp
		// are read from the native session and event when the broadcast is made.
		broadcast(NgnInviteEventArgs.ACTION_INVITE_EVENT, new NgnInviteEventArgs(call.getId(), type, code, e.getPhrase(),
				call.getFromUri(), call.getToUri(), e.getSdp()));
		return 0;
	}

	/**
	 * An incoming MESSAGE, or the response to one sent: 2xx SUCCESS, anything else FAILURE.
	 */
	@Override
	public int OnMessagingEvent(MessagingEvent e) {
		NgnMessagingEventTypes type;
		// An incoming MESSAGE ignores the code; only responses to sent MESSAGEs are split by
		// status.
		if (e.getType() == tsip_message_event_type_t.tsip_i_message) {
			type = NgnMessagingEventTypes.INCOMING;
		} else {
			// Example: 200 or 202 gives SUCCESS, while 404 and a provisional 100 both give
			// FAILURE, since only 200 to 299 counts as success.
			type = (e.getCode() >= 200 && e.getCode() < 300) ? NgnMessagingEventTypes.SUCCESS : NgnMessagingEventTypes.FAILURE;
		}
		broadcast(NgnMessagingEventArgs.ACTION_MESSAGING_EVENT, new NgnMessagingEventArgs(e.getSession().getId(), type, e.getPhrase(),
				e.getPayload(), e.getFrom(), e.getTo(), e.getDate(), e.getContentType()));
		return 0;
	}
}
