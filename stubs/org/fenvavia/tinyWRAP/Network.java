/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: the SIP network the native stack
 * would reach (P-CSCF, registrar, the far ends of calls and messages), in process. Requests are
 * answered on one network thread, in order, through each stack's SipCallback:
 * REGISTER -> 100 Trying, 200 OK; MESSAGE -> 200 OK; OPTIONS -> 200 OK; INVITE -> 100 Trying,
 * 180 Ringing, 200 OK with the far end's SDP offer; BYE -> dialog terminated.
 * A run (a test) can deliver an incoming MESSAGE or INVITE, hang up from the far end, and have the
 * network refuse the next REGISTER, MESSAGE or INVITE with a status and reason phrase of its choice.
 */
package org.fenvavia.tinyWRAP;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Network implements tinyWRAPConstants {

	private static final ExecutorService wire = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "tinyWRAP network");
			t.setDaemon(true);
			return t;
		}
	});

	private static final List<SipStack> stacks = new CopyOnWriteArrayList<SipStack>();
	private static final List<MessagingSession> sentMessages = new CopyOnWriteArrayList<MessagingSession>();
	private static final List<CallSession> calls = new CopyOnWriteArrayList<CallSession>();
	private static short refuseRegisterCode;
	private static String refuseRegisterPhrase;
	private static short refuseMessageCode;
	private static String refuseMessagePhrase;
	private static short refuseInviteCode;
	private static String refuseInvitePhrase;
	private static volatile boolean autoAnswer = true;

	private Network() {
	}

	private static void post(Runnable r) {
		wire.execute(r);
	}

	// ---- stack ----

	static boolean start(final SipStack stack) {
		if (stack.started || stack.starting) {
			return true;
		}
		if (stack.proxyHost == null) {
			return false;
		}
		stack.starting = true;
		if (!stacks.contains(stack)) {
			stacks.add(stack);
		}
		post(new Runnable() {
			@Override
			public void run() {
				boolean reached;
				try {
					InetAddress.getByName(stack.proxyHost);
					reached = true;
				} catch (Exception e) {
					reached = false;
				}
				stack.starting = false;
				stack.started = reached;
				if (reached) {
					stack.callback.OnStackEvent(new StackEvent((short) tsip_event_code_stack_started,
							"Stack started - " + stack.proxyHost + ":" + stack.proxyPort, null));
				} else {
					stack.callback.OnStackEvent(new StackEvent((short) tsip_event_code_stack_failed_to_start,
							"Failed to connect to the P-CSCF " + stack.proxyHost, null));
				}
			}
		});
		return true;
	}

	static boolean stop(final SipStack stack) {
		stack.starting = false;
		stack.registered = false;
		final boolean wasStarted = stack.started;
		stack.started = false;
		post(new Runnable() {
			@Override
			public void run() {
				for (CallSession call : calls) {
					if (call.stack == stack && !call.terminated) {
						terminate(call, (short) 503, "Stack stopped");
					}
				}
				if (wasStarted) {
					stack.callback.OnStackEvent(new StackEvent((short) tsip_event_code_stack_stopped, "Stack stopped", null));
				}
			}
		});
		return true;
	}

	// ---- REGISTER / OPTIONS ----

	static boolean register(final RegistrationSession session) {
		final SipStack stack = session.stack;
		if (!stack.started && !stack.starting) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (!stack.started) {
					return;
				}
				stack.callback.OnRegistrationEvent(new RegistrationEvent((short) 100, "Trying", session));
				short code;
				String phrase;
				synchronized (Network.class) {
					code = refuseRegisterCode;
					phrase = refuseRegisterPhrase;
					refuseRegisterCode = 0;
				}
				if (code != 0) {
					stack.registered = false;
					stack.callback.OnRegistrationEvent(new RegistrationEvent(code, phrase, session));
				} else {
					stack.registered = true;
					// the newest registration is the binding the network routes to
					stacks.remove(stack);
					stacks.add(stack);
					stack.callback.OnRegistrationEvent(new RegistrationEvent((short) 200, "OK", session));
				}
			}
		});
		return true;
	}

	static boolean sendOptions(final OptionsSession session) {
		final SipStack stack = session.stack;
		if (!stack.started && !stack.starting) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				// no connection, no answer: the sender's own timer notices
				if (stack.started) {
					stack.callback.OnOptionsEvent(new OptionsEvent((short) 200, "OK", session));
				}
			}
		});
		return true;
	}

	/**
	 * The registered stack a request to the given address reaches: the newest registration of that
	 * public identity, else (a number, a tel URI) the newest registration at all; null when none.
	 */
	private static SipStack route(String to) {
		SipStack newest = null;
		for (int i = stacks.size() - 1; i >= 0; i--) {
			SipStack stack = stacks.get(i);
			if (!stack.registered) {
				continue;
			}
			if (stack.impu != null && stack.impu.equals(to)) {
				return stack;
			}
			if (newest == null) {
				newest = stack;
			}
		}
		return newest;
	}

	// ---- MESSAGE ----

	static boolean sendMessage(final MessagingSession session) {
		final SipStack stack = session.stack;
		if (!stack.started || session.toUri == null) {
			return false;
		}
		sentMessages.add(session);
		post(new Runnable() {
			@Override
			public void run() {
				short code = 200;
				String phrase = "OK";
				synchronized (Network.class) {
					if (refuseMessageCode != 0) {
						code = refuseMessageCode;
						phrase = refuseMessagePhrase;
						refuseMessageCode = 0;
					}
				}
				if (code == 200 && !stack.registered) {
					code = 403;
					phrase = "Forbidden - Orig user not registered";
				}
				stack.callback.OnMessagingEvent(new MessagingEvent(tsip_message_event_type_t.tsip_ao_message, code, phrase, session,
						session.fromUri, session.toUri, session.getHeader("Content-Type"), session.payload, null));
			}
		});
		return true;
	}

	/** Delivers a MESSAGE from the network to the registration `to` reaches; false if none is registered. */
	public static boolean deliverMessage(final String from, final String to, final String contentType, final byte[] payload) {
		final SipStack stack = route(to);
		if (stack == null) {
			return false;
		}
		final String date = httpDate(new Date());
		final MessagingSession session = new MessagingSession(stack);
		session.setFromUri(from);
		session.setToUri(to);
		session.payload = payload;
		post(new Runnable() {
			@Override
			public void run() {
				stack.callback.OnMessagingEvent(new MessagingEvent(tsip_message_event_type_t.tsip_i_message, (short) 200, "MESSAGE", session,
						from, to, contentType, payload, date));
			}
		});
		return true;
	}

	static String httpDate(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}

	/** The MESSAGE requests sent so far, oldest first. */
	public static List<MessagingSession> getSentMessages() {
		return new ArrayList<MessagingSession>(sentMessages);
	}

	// ---- INVITE ----

	static boolean invite(final CallSession call) {
		final SipStack stack = call.stack;
		if (!stack.started || call.toUri == null) {
			return false;
		}
		calls.add(call);
		post(new Runnable() {
			@Override
			public void run() {
				if (call.terminated) {
					return;
				}
				stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_ao_request, (short) 100, "Trying", call, null));
				short code = 0;
				String phrase = null;
				synchronized (Network.class) {
					if (refuseInviteCode != 0) {
						code = refuseInviteCode;
						phrase = refuseInvitePhrase;
						refuseInviteCode = 0;
					}
				}
				if (code == 0 && !stack.registered) {
					code = 403;
					phrase = "Forbidden - Orig user not registered";
				}
				if (code != 0) {
					stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_ao_request, code, phrase, call, null));
					terminate(call, code, phrase);
					return;
				}
				stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_ao_request, (short) 180, "Ringing", call, null));
				if (autoAnswer) {
					answerNow(call);
				}
			}
		});
		return true;
	}

	private static void answerNow(CallSession call) {
		if (call.terminated || call.connected) {
			return;
		}
		call.connected = true;
		call.remoteSdp = peerSdp();
		call.stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_ao_request, (short) 200, "OK", call, call.remoteSdp));
	}

	/** The far end's SDP: one audio stream and its host candidate on loopback. */
	public static String peerSdp() {
		return "v=0\r\n"
				+ "o=- 1 1 IN IP4 127.0.0.1\r\n"
				+ "s=-\r\n"
				+ "c=IN IP4 127.0.0.1\r\n"
				+ "t=0 0\r\n"
				+ "m=audio 41000 RTP/AVP 0 8 101\r\n"
				+ "a=rtpmap:0 PCMU/8000\r\n"
				+ "a=rtpmap:8 PCMA/8000\r\n"
				+ "a=rtpmap:101 telephone-event/8000\r\n"
				+ "a=candidate:1 1 udp 2130706431 127.0.0.1 41000 typ host 0.0.0.0 0\r\n";
	}

	/** Whether the far end of an outgoing call answers by itself (default) or waits for answer(). */
	public static void setAutoAnswer(boolean enabled) {
		autoAnswer = enabled;
	}

	/** The far end answers every outgoing call that is still ringing. */
	public static void answer() {
		post(new Runnable() {
			@Override
			public void run() {
				for (CallSession call : calls) {
					if (call.outgoing && !call.terminated) {
						answerNow(call);
					}
				}
			}
		});
	}

	/** Delivers an INVITE with the given SDP offer to the registration `to` reaches; null if none is registered. */
	public static CallSession deliverInvite(final String from, final String to, final String sdp) {
		final SipStack stack = route(to);
		if (stack == null) {
			return null;
		}
		final CallSession call = new CallSession(stack);
		call.setFromUri(from);
		call.setToUri(to);
		call.remoteSdp = sdp;
		calls.add(call);
		post(new Runnable() {
			@Override
			public void run() {
				stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_i_newcall, (short) 100, "INVITE", call, sdp));
			}
		});
		return call;
	}

	static boolean accept(final CallSession call) {
		if (call.outgoing || call.terminated) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (call.terminated) {
					return;
				}
				call.connected = true;
				// the ACK of our 200 OK
				call.stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_ao_request, (short) 200, "OK", call, call.remoteSdp));
			}
		});
		return true;
	}

	static boolean reject(final CallSession call, final short code, final String phrase) {
		if (call.outgoing || call.connected || call.terminated) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				terminate(call, code, phrase);
			}
		});
		return true;
	}

	static boolean hangup(final CallSession call) {
		if (call.terminated) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (call.connected) {
					terminate(call, (short) 200, "Call Terminated");
				} else if (call.outgoing) {
					terminate(call, (short) 487, "Request Terminated");
				} else {
					terminate(call, (short) 603, "Decline");
				}
			}
		});
		return true;
	}

	static boolean hold(CallSession call, boolean hold) {
		if (!call.connected || call.terminated) {
			return false;
		}
		call.held = hold;
		return true;
	}

	/** The far end hangs up every call in progress (BYE, or CANCEL while ringing). */
	public static void hangupFromFarEnd() {
		post(new Runnable() {
			@Override
			public void run() {
				for (CallSession call : calls) {
					if (!call.terminated) {
						terminate(call, call.connected ? (short) 200 : (short) 487, "Call terminated by the remote party");
					}
				}
			}
		});
	}

	private static void terminate(CallSession call, short code, String phrase) {
		if (call.terminated) {
			return;
		}
		call.terminated = true;
		call.connected = false;
		calls.remove(call);
		call.stack.callback.OnInviteEvent(new InviteEvent(tsip_invite_event_type_t.tsip_dialog_terminated, code, phrase, call, null));
	}

	// ---- refusals a run asks for ----

	/** The next REGISTER gets this final response instead of 200 OK. */
	public static synchronized void refuseNextRegister(int code, String phrase) {
		refuseRegisterCode = (short) code;
		refuseRegisterPhrase = phrase;
	}

	/** The next MESSAGE gets this final response instead of 200 OK. */
	public static synchronized void refuseNextMessage(int code, String phrase) {
		refuseMessageCode = (short) code;
		refuseMessagePhrase = phrase;
	}

	/** The next INVITE gets this final response instead of being answered. */
	public static synchronized void refuseNextInvite(int code, String phrase) {
		refuseInviteCode = (short) code;
		refuseInvitePhrase = phrase;
	}

	/** Waits until everything handed to the network so far has been answered. */
	public static void flush() {
		try {
			wire.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
