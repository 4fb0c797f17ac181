/*
 * Runs the SIP side of the SDK against an in-process network. setUp signs a number up so the SIP
 * phone registers, and listeners record presence changes, call sessions, incoming messages and
 * message status changes into thread-safe collections. Each SIP test first waits for ONLINE, then
 * drives calls or MESSAGEs through the CallManager or injects traffic through Network. waitFor
 * pumps the network, the media engine and the main looper until the expected state appears. The
 * last two tests call static helpers directly for end causes and gateway addressing.
 */
package com.belrino.tiger.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrino.tiger.api.CallListener;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.MessageListener;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.audio.TextMessage;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenvavia.tinyWRAP.MediaEngine;
import org.fenvavia.tinyWRAP.MessagingSession;
import org.fenvavia.tinyWRAP.Network;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * SIP through the SDK: a number signs up, its account registers through the
 * proxy look-up and the in-process SIP network; calls and MESSAGEs go through PhoneEngine's CallManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipPhoneTest {
    private static final String OWN = "+16502530000";
    private static final String PEER = "+16502530001";
    /**
     * The URI the peer sends from in the message tests; received messages must map it back to
     * PEER.
     */
    private static final String PEER_URI = "sip:" + PEER + ".1@sipagent.example";

    /**
     * Each entry holds the old and new status of one presence change.
     */
    private final List<PresenceStatus[]> presences = new CopyOnWriteArrayList<PresenceStatus[]>();
    private final List<com.belrino.tiger.api.CallSession> sessions = new CopyOnWriteArrayList<com.belrino.tiger.api.CallSession>();
    private final List<ConversationInfo> received = new CopyOnWriteArrayList<ConversationInfo>();
    /**
     * Latest status per message id; a later change for the same id replaces the earlier one.
     */
    private final Map<Long, MessageStatus> states = new ConcurrentHashMap<Long, MessageStatus>();
    // the SDK keeps its listeners weakly: these fields hold them
    private final PresenceListener presenceListener = new PresenceListener() {
        @Override
        public void onPresenceChanged(PresenceStatus oldStatus, PresenceStatus newStatus, int reason) {
            presences.add(new PresenceStatus[] {oldStatus, newStatus});
        }
    };
    private final CallListener callListener = new CallListener() {
        @Override
        public void onSessionChanged(com.belrino.tiger.api.CallSession session) {
            sessions.add(session);
        }
    };
    /**
     * Records status changes by id and each message offered to shouldSync; the other callbacks do
     * nothing.
     */
    private final MessageListener messageListener = new MessageListener() {
        public void onMessagesLoaded(ArrayList messages) {
        }

        public void onMessageUpdated(long id, com.belrino.tiger.api.Message2 message) {
        }

        public void onMessageStatusChanged(long id, MessageStatus status) {
            states.put(id, status);
        }

        public boolean shouldSync(ConversationInfo call) {
            // The incoming-message tests wait on the list filled here.
            received.add(call);
            return false;
        }

        public void onSyncFinished(ConversationInfo call) {
        }
    };

    private CallManager calls;
    private String ownUri;

    /** A fresh SDK started as the app starts it; the number signs up, which signs the SIP phone in. */
    @Before
    public void setUp() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        calls = PhoneEngine.getInstance4().getCallManager();
        calls.addPresenceListener(PhoneType.SIP_PHONE, presenceListener);
        calls.addCallListener(callListener);
        MessageStore.getInstance().addListener(messageListener);
        SdkTestSupport.signUp(OWN);
        // Outgoing MESSAGEs must carry ownUri as their From, and injected traffic is addressed to
        // it.
        ownUri = PhoneNumberUtils.getLocalUri(OWN);
    }

    private void online() throws Exception {
        waitFor(() -> calls.getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE);
    }

    /** Runs the main looper (its clock in step) and the stand-in network until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // A wall-clock deadline: once 10 s have passed, the loop fails an assertion rather than
        // returning.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round delivers queued network and media work and advances the main looper by 10
            // ms so that callbacks posted there run; the real sleep lets SDK threads progress.
            Network.flush();
            MediaEngine.flush();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void signInRegistersAndGoesOnline() throws Exception {
        online();
        // the registration state turns CONNECTED before the listeners hear of it
        waitFor(() -> !presences.isEmpty() && presences.get(presences.size() - 1)[1] == PresenceStatus.ONLINE);
        assertEquals(PresenceStatus.ONLINE, presences.get(presences.size() - 1)[1]);
        // The last change came straight from CONNECTING, with no other state between.
        assertEquals(PresenceStatus.CONNECTING, presences.get(presences.size() - 1)[0]);
    }

    @Test
    public void outgoingCallConnectsAndHangsUp() throws Exception {
        online();
        final com.belrino.tiger.api.CallSession call = calls.createSession(CallType.SIP_TO_SIP, OWN, PEER);
        assertNotNull(call);
        waitFor(() -> call.getState() == CallState.ACTIVE);

        call.hangUp();
        // hangUp sets IDLE synchronously, so no wait is needed here.
        assertEquals(CallState.IDLE, call.getState());
        // A call ended here reports quality 1; the far-end hang-up in the next test expects 2.
        assertEquals(1, call.getQuality());
    }

    @Test
    public void incomingCallRingsAndIsAnswered() throws Exception {
        online();
        sessions.clear();
        // addressed as the app's own stack places a free call
        Network.deliverInvite(nameAddr(PEER, "sip:" + PEER + ".ffffff.1@sipagent.example"), nameAddr(OWN, "sip:" + OWN + ".1@sipagent.example"),
                Network.peerSdp());
        waitFor(() -> !sessions.isEmpty());
        // The first session change is the new incoming call, which is still ringing.
        final com.belrino.tiger.api.CallSession call = sessions.get(0);
        assertEquals(CallState.RINGING, call.getState());
        // The remote number is reported as the plain PEER number, not the dotted URI it came from.
        assertEquals(PEER, call.getRemoteNumber());

        call.accept2();
        waitFor(() -> call.getState() == CallState.ACTIVE);
        // The peer ends the call, so the state must reach IDLE without a local hangUp.
        Network.hangupFromFarEnd();
        waitFor(() -> call.getState() == CallState.IDLE);
        assertEquals(2, call.getQuality());
    }

    private static String nameAddr(String number, String uri) {
        // Builds a quoted display name followed by a URI in angle brackets, the name-addr form of
        // a SIP header.
        return "\"" + number + "\" <" + uri + ">";
    }

    /** A call from this phone's own number, or to an address that holds no number, is declined before it rings. */
    @Test
    public void incomingCallFromOwnNumberOrToNoNumberIsDeclined() throws Exception {
        online();
        final List<Short> ends = new CopyOnWriteArrayList<Short>();
        // Listens on the underlying SIP service, because declined invites create no CallSession;
        // each TERMINATED invite event records its SIP code.
        org.fenvavia.ngn.NgnEngine.getInstance().getSipService().addListener(new org.fenvavia.ngn.services.INgnSipService.ISipEventListener() {
            @Override
            public void onSipEvent(String type, org.fenvavia.ngn.events.NgnEventArgs args) {
                if (args instanceof org.fenvavia.ngn.events.NgnInviteEventArgs
                        && ((org.fenvavia.ngn.events.NgnInviteEventArgs) args).eventType == org.fenvavia.ngn.events.NgnInviteEventTypes.TERMINATED) {
                    ends.add(((org.fenvavia.ngn.events.NgnInviteEventArgs) args).sipCode);
                }
            }
        });
        sessions.clear();
        // The first invite comes from this phone's own URI; the second goes to a voicemail address
        // that holds no number.
        Network.deliverInvite(nameAddr(OWN, ownUri), nameAddr(OWN, "sip:" + OWN + ".1@sipagent.example"), Network.peerSdp());
        Network.deliverInvite(nameAddr(PEER, PEER_URI), "sip:voicemail@sipagent.example", Network.peerSdp());
        waitFor(() -> ends.size() == 2);
        assertEquals(Short.valueOf((short) 603), ends.get(0));
        assertEquals(Short.valueOf((short) 603), ends.get(1));
        // Neither invite created a session, so the call listener heard nothing.
        assertTrue(sessions.isEmpty());
    }

    @Test
    public void textMessageGoesOutAsSipMessage() throws Exception {
        online();
        // Counting from the current size ignores any MESSAGEs sent before this point.
        int before = Network.getSentMessages().size();
        assertTrue(calls.sendMessage(CallType.SIP_TO_SIP, OWN, PEER, new TextMessage("hello")));
        waitFor(() -> Network.getSentMessages().size() > before);

        MessagingSession sent = Network.getSentMessages().get(before);
        // The payload is UTF-8 JSON that names the type and the text; the Subject header is JSON
        // too, with type 0 for this text.
        JSONObject body = new JSONObject(new String(sent.getPayload(), StandardCharsets.UTF_8));
        assertEquals("text", body.getString("type"));
        assertEquals("hello", body.getString("text"));
        assertEquals("application/json", sent.getHeader("Content-Type"));
        assertEquals(0, new JSONObject(sent.getHeader("Subject")).getInt("type"));
        assertEquals(ownUri, sent.getFromUri());
    }

    @Test
    public void refusedMessageGetsTheFailureOfItsPhrase() throws Exception {
        online();
        int before = Network.getSentMessages().size();
        // The next MESSAGE is refused with 403 and this reason phrase; the expected failure
        // depends on the phrase, not only on the code.
        Network.refuseNextMessage(403, "OCS denied since user's account could not cover the requested service");
        calls.sendMessage(CallType.SIP_TO_SIP, OWN, PEER, new TextMessage("no credit"));
        waitFor(() -> Network.getSentMessages().size() > before);
        // The sent payload's fromMsgId equals the stored message's uuid, and that is how the
        // stored id is found.
        final String uuid = new JSONObject(new String(Network.getSentMessages().get(before).getPayload(), StandardCharsets.UTF_8)).getString("fromMsgId");
        final long[] id = {-1};
        waitFor(() -> {
            // Scans store ids 1 to 99 for the message with that uuid, then waits until its
            // recorded status has left SENDING.
            for (long i = 1; i < 100 && id[0] < 0; i++) {
                ConversationInfo m = MessageStore.getInstance().getMessage(i);
                if (m != null && uuid.equals(((com.belrino.tiger.audio.Message2) m).getUuid())) {
                    id[0] = i;
                }
            }
            return id[0] > 0 && states.get(id[0]) != null && states.get(id[0]) != MessageStatus.SENDING;
        });
        assertEquals(MessageStatus.FAIL_NOT_ENOUGH_CREDIT, states.get(id[0]));
    }

    @Test
    public void incomingTextIsStored() throws Exception {
        online();
        received.clear();
        // Injected the way the peer would send it: JSON with fromMsgId, type and text.
        String json = "{\"fromMsgId\":\"m-1\",\"type\":\"text\",\"text\":\"hi there\"}";
        assertTrue(Network.deliverMessage(PEER_URI, ownUri, "application/json", json.getBytes(StandardCharsets.UTF_8)));
        waitFor(() -> !received.isEmpty());

        ConversationInfo message = received.get(0);
        assertEquals(PEER, message.getFrom());
        assertEquals(MessageStatus.SUCCESS, message.getState());
        assertEquals("hi there", ((com.belrino.tiger.api.TextMessage) message.getContent()).getText());
    }

    @Test
    public void incomingStickerIsStoredOnATurkishPhone() throws Exception {
        online();
        received.clear();
        Locale before = Locale.getDefault();
        // Letter case rules differ under the Turkish locale, so this checks that parsing the
        // sticker does not depend on the default locale.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // The sticker field is itself a JSON string that holds the emoticon name.
            String json = "{\"fromMsgId\":\"m-3\",\"type\":\"sticker\",\"sticker\":\"{\\\"EmoticonName\\\":\\\"smile\\\"}\"}";
            assertTrue(Network.deliverMessage(PEER_URI, ownUri, "application/json", json.getBytes(StandardCharsets.UTF_8)));
            waitFor(() -> !received.isEmpty());
        } finally {
            // Restored in finally, so a failure does not leave the locale set for later tests.
            Locale.setDefault(before);
        }
        assertEquals("smile", ((com.belrino.tiger.audio.StickerMessage) received.get(0).getContent()).getName());
    }

    @Test
    public void readReceiptGoesBackToTheSender() throws Exception {
        online();
        received.clear();
        String json = "{\"fromMsgId\":\"m-2\",\"type\":\"text\",\"text\":\"read me\"}";
        Network.deliverMessage(PEER_URI, ownUri, "application/json", json.getBytes(StandardCharsets.UTF_8));
        waitFor(() -> !received.isEmpty());
        // The test looks for the receipt only after disconnectPhone below, not right after marking
        // the message read.
        MessageStore.getInstance().markReceivedMessageRead(received.get(0));

        int before = Network.getSentMessages().size();
        ((com.belrino.tiger.phone.PhoneRouter) calls).disconnectPhone(PhoneType.SIP_PHONE);
        waitFor(() -> Network.getSentMessages().size() > before);
        MessagingSession receipt = Network.getSentMessages().get(before);
        JSONObject body = new JSONObject(new String(receipt.getPayload(), StandardCharsets.UTF_8));
        assertEquals("receipt", body.getString("type"));
        // The receipt lists the original fromMsgId and goes back to the URI the message came from.
        assertEquals("m-2", body.getJSONArray("fromMsgIds").getString(0));
        assertEquals(PEER_URI, receipt.getToUri());
    }

    @Test
    public void endCausesFollowTheNetworksAnswer() {
        // Each call passes a SIP status code with its reason phrase; the expected results are the
        // end-cause numbers the SDK returns.
        assertEquals(21, CallSession.causeOf(486, "Busy Here"));
        assertEquals(3, CallSession.causeOf(603, "Decline"));
        assertEquals(24, CallSession.causeOf(480, "Temporarily Unavailable"));
        assertEquals(27, CallSession.causeOf(403, "OCS User Unknown"));
        assertEquals(35, CallSession.causeOf(404, "Invalid number in tels"));
    }

    @Test
    public void numberCallsGetTheGatewayPrefix() {
        // For SIP_TO_NUMBER the URI starts with the 98800 prefix, followed by the number without
        // its leading plus.
        assertTrue(SipAddressBuilder.buildAddress(OWN, PEER, CallType.SIP_TO_NUMBER, 1).startsWith("sip:98800" + PEER.substring(1)));
    }
}
