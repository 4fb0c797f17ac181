/*
 * Checks NgnSipService against the in-process SIP network in tinyWRAP's Network class, which can
 * refuse a REGISTER, records sent MESSAGEs and delivers INVITEs. setUp starts the engine and adds
 * a listener that queues every SIP event. next() takes events off that queue until one of the
 * wanted type arrives. register() fills the default preferences and waits past
 * REGISTRATION_INPROGRESS for the outcome. Tests then check the registration state, the sent
 * message's headers or the incoming call session.
 */
package org.fenvavia.ngn.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventArgs;
import org.fenvavia.ngn.events.NgnInviteEventTypes;
import org.fenvavia.ngn.events.NgnMessagingEventArgs;
import org.fenvavia.ngn.events.NgnMessagingEventTypes;
import org.fenvavia.ngn.events.NgnRegistrationEventArgs;
import org.fenvavia.ngn.events.NgnRegistrationEventTypes;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnSipPrefrences;
import org.fenvavia.ngn.sip.NgnSipSession;
import org.fenvavia.tinyWRAP.MessagingSession;
import org.fenvavia.tinyWRAP.Network;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * NgnSipService on the in-process SIP network: REGISTER, MESSAGE and an incoming INVITE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NgnSipServiceTest {
	private static final String IMPU = "sip:1001@ims.example";

	private INgnSipService sipService;
	/**
	 * A blocking queue lets next() wait up to 5 seconds for each event the listener adds.
	 */
	private final BlockingQueue<NgnEventArgs> events = new LinkedBlockingQueue<NgnEventArgs>();
	private final INgnSipService.ISipEventListener listener = new INgnSipService.ISipEventListener() {
		@Override
		public void onSipEvent(String action, NgnEventArgs args) {
			events.add(args);
		}
	};

	@Before
	public void setUp() {
		NgnEngine engine = NgnEngine.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(engine.start());
		sipService = engine.getSipService();
		sipService.addListener(listener);
	}

	@After
	public void tearDown() {
		// Removed after each test so the engine's later events no longer reach this test's queue.
		sipService.removeListener(listener);
	}

	@SuppressWarnings("unchecked")
	private <T extends NgnEventArgs> T next(Class<T> type) throws InterruptedException {
		NgnEventArgs args;
		do {
			// Each poll waits up to 5 seconds; events of other types are dropped, and a gap with
			// no event at all fails with a message naming the expected type.
			args = events.poll(5, TimeUnit.SECONDS);
			assertNotNull("no " + type.getSimpleName() + " arrived", args);
		} while (!type.isInstance(args));
		return (T) args;
	}

	private NgnRegistrationEventTypes register() throws InterruptedException {
		NgnSipPrefrences preferences = sipService.getDefaultSipPreference();
		preferences.setRealm("ims.example");
		preferences.setIMPI("1001");
		preferences.setIMPU(IMPU);
		preferences.setPassword("secret");
		preferences.setPcscfHost("ims.example");
		preferences.setPcscfPort(5060);
		preferences.setTransport("tcp");
		assertTrue(sipService.register(preferences));
		NgnRegistrationEventArgs args;
		do {
			args = next(NgnRegistrationEventArgs.class);
		} while (args.eventType == NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
		return args.eventType;
	}

	@Test
	public void registerReachesRegistrationOk() throws Exception {
		assertEquals(NgnRegistrationEventTypes.REGISTRATION_OK, register());
		assertEquals(NgnSipSession.ConnectionState.CONNECTED, sipService.getRegistrationState());
	}

	@Test
	public void refusedRegisterEndsTheRegistration() throws Exception {
		// The network answers the next REGISTER with 403 Forbidden. The test expects
		// REGISTRATION_NOK, a TERMINATED state, and -1 instead of a session id when a message is
		// then sent.
		Network.refuseNextRegister(403, "Forbidden");
		assertEquals(NgnRegistrationEventTypes.REGISTRATION_NOK, register());
		assertEquals(NgnSipSession.ConnectionState.TERMINATED, sipService.getRegistrationState());
		assertEquals(-1, sipService.sendTextMessage(IMPU, "sip:1002@ims.example", "hi", "text/plain", null));
	}

	@Test
	public void outgoingMessageReportsSuccess() throws Exception {
		register();
		// The content type becomes the Content-Type header and the last argument the Subject
		// header, as the assertions on the last sent message show.
		long id = sipService.sendTextMessage(IMPU, "sip:1002@ims.example", "{\"type\":\"text\"}", "application/json", "{\"type\":0}");
		assertTrue(id >= 0);

		// The result event carries the same session id that sendTextMessage returned.
		NgnMessagingEventArgs result = next(NgnMessagingEventArgs.class);
		assertEquals(id, result.sessionId);
		assertEquals(NgnMessagingEventTypes.SUCCESS, result.eventType);
		List<MessagingSession> sent = Network.getSentMessages();
		MessagingSession message = sent.get(sent.size() - 1);
		assertEquals("application/json", message.getHeader("Content-Type"));
		assertEquals("{\"type\":0}", message.getHeader("Subject"));
	}

	@Test
	public void incomingInviteReachesListener() throws Exception {
		register();
		// The invite event must carry this caller and an SDP equal to a fresh peerSdp() call, and
		// its session id must find the call session.
		Network.deliverInvite("sip:1002@ims.example", IMPU, Network.peerSdp());

		NgnInviteEventArgs invite = next(NgnInviteEventArgs.class);
		assertEquals(NgnInviteEventTypes.INCOMING, invite.eventType);
		assertEquals("sip:1002@ims.example", invite.from);
		assertEquals(Network.peerSdp(), invite.sdp);
		assertNotNull(sipService.getCallSession(invite.sessionId));
	}
}
