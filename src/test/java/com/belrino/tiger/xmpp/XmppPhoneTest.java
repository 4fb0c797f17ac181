/*
 * Signs one XmppManager in against TalkServer and VoiceService, then runs each test against that
 * same signed-in phone. The first @Before call starts StubServer and seeds accounts, roster items,
 * a vCard, a presence and a voice account. It then builds a BELRINO AppConfig, creates
 * PhoneEngine, and logs in twice: once with a wrong password to record an offline reason, then
 * correctly until the phone is ONLINE. Later @Before calls return at once because phone is static,
 * so offlineReasons and all the phone's state carry over between tests. Tests drive the phone,
 * read back what TalkServer saw it send, and deliver stanzas into its connection, polling with
 * await.
 */
package com.belrino.tiger.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.b.a.b.f;
import org.b.a.b.i;
import org.b.a.b.l;
import org.b.a.b.n;
import org.b.a.b.w;
import org.b.b.c.aa;
import org.b.b.c.ac;
import org.b.b.c.u;
import org.b.b.c.v;
import org.b.b.c.x;
import org.b.b.c.y;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.AppConfig;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.CallState;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.api.Product;
import com.belrino.tiger.audio.TextMessage;
import com.belrino.tiger.dao.GmailContactDao;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.phone.PhoneRouter;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;
import com.tormerio.util.AppContext;

import stubserver.StubServer;
import stubserver.TalkServer;
import stubserver.VoiceService;

/**
 * The SDK's XMPP phone with a BELRINO config, signed in once against the stand-in talk server and
 * voice service; each test runs one job on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmppPhoneTest {

    private static final String ME = "alice@gmail.com";
    private static final String PASSWORD = "alice-secret";
    private static final String BOB = "bob@gmail.com";
    /**
     * Incoming stanzas carry this full address as their sender, and the call tests expect the
     * phone to address its INITIATE and ACCEPT to it rather than to the bare BOB.
     */
    private static final String BOB_FULL = BOB + "/MoPlus0A1B2C3D";
    /**
     * Every voice URL in the config is this base plus a path, e.g. VOICE + "credit" for the credit
     * fetch.
     */
    private static final String VOICE = "https://account.example/voice/";

    /**
     * Shared by all tests; signIn does the whole setup only while this is still null.
     */
    private static XmppManager phone;
    /**
     * Filled by the status listener and read by await on the test thread; a copy-on-write list
     * lets both touch it without locking.
     */
    private static final List<Integer> offlineReasons = new CopyOnWriteArrayList<Integer>();

    @Before
    public void signIn() {
        if (phone != null) {
            return;
        }
        StubServer.start();
        TalkServer.addAccount(ME, PASSWORD);
        TalkServer.addAccount(BOB, "bob-secret");
        // BOB gets w.both and the second contact gets w.none; rosterLandsInContacts expects the
        // first not to be pending and the second to be pending.
        TalkServer.addRosterItem(ME, BOB, "Bob", w.both);
        TalkServer.addRosterItem(ME, "carol@gmail.com", "Carol", w.none);
        TalkServer.setVCard(BOB, "Bob Builder", BOB, null);
        // Stored in TalkServer for BOB_FULL before any login, so it is already in place when the
        // phone signs in.
        l bobOnline = new l(n.available);
        bobOnline.a(new ac());
        TalkServer.setPresence(BOB_FULL, bobOnline);
        VoiceService.addAccount(ME, PASSWORD, "+16502530000", "+16505550111");

        AppConfig config = new AppConfig();
        config.setProduct(Product.BELRINO);
        config.putString(ApiConstants.gvoiceUrlLogin, VOICE + "accounts/ClientLogin");
        config.putString(ApiConstants.gvoiceUrlCheckAccount, VOICE + "account");
        config.putString(ApiConstants.gvoiceUrlFetchSms, VOICE + "inbox/recent/sms/");
        config.putString(ApiConstants.gvoiceUrlSendSms, VOICE + "sms/send/");
        config.putString(ApiConstants.gvoiceFetchCredit, VOICE + "credit");
        // A credit value must match digits, a dot and exactly two digits, e.g. "12.50" matches but
        // "12.5" does not.
        config.putString(ApiConstants.gvoiceCreditPattern, "[0-9]+\\.[0-9]{2}");
        config.putString(ApiConstants.gvoiceMessageSignatureContent, "(sent by phone)");
        // signInGoesOnlineWithPriorityPresence expects this text in what the phone sends once it
        // is online.
        config.putString(ApiConstants.gvoiceMessageSignatureShowInOtherClients, "on the phone");
        Application app = RuntimeEnvironment.getApplication();
        // One Application fills all three AppContext statics, and this happens before
        // PhoneEngine.create runs.
        AppContext.context = AppContext.appContext = AppContext.application = app;
        PhoneEngine.create(app, config);
        phone = (XmppManager) PhoneRouter.peekInstance().findPhoneByType(PhoneType.XMPP_PHONE);

        // Registered before either login so the offline change from the wrong password is caught;
        // only changes into OFFLINE are kept, together with their reason.
        phone.addListener((oldStatus, newStatus, reason) -> {
            if (newStatus == PresenceStatus.OFFLINE) {
                offlineReasons.add(reason);
            }
        });
        // Wrong password first: the test waits for an offline reason before the real login, so
        // offlineReasons.get(0) belongs to this attempt.
        phone.getRegister().login(ME, "wrong password", null, true, true, true);
        await(() -> !offlineReasons.isEmpty());
        phone.getRegister().login(ME, PASSWORD, null, true, true, false);
        await(() -> phone.getPresence() == PresenceStatus.ONLINE);
    }

    @Test
    public void signInGoesOnlineWithPriorityPresence() {
        assertEquals(PresenceStatus.ONLINE, phone.getPresence());
        // The first sent l whose a() is n.available; its d() must be 127 and its b() the signature
        // configured in signIn.
        l sent = sent(l.class, p -> p.a() == n.available);
        assertNotNull(sent);
        assertEquals(127, sent.d());
        assertEquals("on the phone", sent.b());
    }

    @Test
    public void wrongPasswordGoesOfflineWithReason() {
        // Relies on the wrong-password login in signIn being the first offline change ever
        // recorded.
        assertEquals(Integer.valueOf(2), offlineReasons.get(0));
    }

    @Test
    public void signInIsKeptForTheNextStart() {
        Application app = RuntimeEnvironment.getApplication();
        ((GtalkAccount) ProvManager.peekInstance().getGtalkAccount()).saveToPrefs(app);
        assertEquals(PASSWORD, GtalkAccount.load(app).getPassword());
    }

    @Test
    public void rosterLandsInContacts() {
        // The roster arrives asynchronously, so the test waits for this contact before reading the
        // pending flags; BOB is then expected to be present too.
        await(() -> GmailContactDao.getInstance().getContactByJid("carol@gmail.com") != null);
        assertFalse(GmailContactDao.getInstance().getContactByJid(BOB).isPending());
        assertTrue(GmailContactDao.getInstance().getContactByJid("carol@gmail.com").isPending());
    }

    @Test
    public void chatMessageSentAndReceived() {
        PhoneEngine.getInstance4().getCallManager().sendMessage(CallType.XMPP_TO_XMPP, ME, BOB, new TextMessage("hi bob"));
        // The phone's outgoing f carrying the text must be addressed to the bare BOB, not to
        // BOB_FULL.
        f out = sent(f.class, m -> "hi bob".equals(m.d()));
        assertNotNull(out);
        assertEquals(BOB, out.i());

        f in = new f();
        in.a(i.chat);
        in.c("hello alice");
        in.i(BOB_FULL);
        // Sent as coming from BOB_FULL to whatever getConnection().d() returns; the message counts
        // as received once MessageStore finds its text.
        TalkServer.deliver(phone.getRegister().getConnection().d(), in);
        await(() -> !MessageStore.getInstance().searchTextMessages("hello alice").isEmpty());
    }

    @Test
    public void voiceSmsSentAndFetched() {
        PhoneEngine.getInstance4().getCallManager().sendMessage(CallType.XMPP_TO_NUMBER, ME, "+16505550100",
                new TextMessage("hi by sms"));
        // Passes once any send that VoiceService recorded has element 1 ending in the dialled
        // digits and element 2 starting with the text; only the start of the body is checked.
        await(() -> VoiceService.sentSms().stream()
                .anyMatch(sms -> sms[1].endsWith("6505550100") && sms[2].startsWith("hi by sms")));

        // The inbox reports times to the minute; keep the arrival and the fetch in one minute.
        await(() -> Calendar.getInstance().get(Calendar.SECOND) < 45);
        VoiceService.receiveSms(ME, "+16505550100", "sms reply");
        // The reply only sits in VoiceService until an aa is delivered to the phone; the test then
        // waits for the reply text to appear in MessageStore.
        TalkServer.deliver(phone.getRegister().getConnection().d(), new aa());
        await(() -> !MessageStore.getInstance().searchTextMessages("sms reply").isEmpty());
    }

    @Test
    public void outgoingCallReachesConnected() {
        CallSession call = PhoneEngine.getInstance4().getCallManager().createSession(CallType.XMPP_TO_XMPP, ME, BOB);
        assertNotNull(call);
        u initiate = sent(u.class, p -> p.b() == v.INITIATE);
        assertNotNull(initiate);
        assertEquals(BOB_FULL, initiate.i());
        // The outgoing session must reach RINGING before any answer from BOB.
        await(() -> call.getState() == CallState.RINGING);

        // The reply uses the same session id that the phone chose, read from initiate.d().
        u accept = bobSays(v.ACCEPT, initiate.d());
        y description = new y();
        // Copies what the INITIATE's y child holds, through d(), into the ACCEPT's own y.
        description.a(((y) initiate.c(y.b, y.a)).d());
        accept.a(description);
        TalkServer.deliver(phone.getRegister().getConnection().d(), accept);
        // Both the ACCEPT and one candidate are delivered before the test waits for ACTIVE.
        bobSendsCandidate(initiate.d());

        await(() -> call.getState() == CallState.ACTIVE);
        call.hangUp();
        // Hanging up must make the phone send a u of type TERMINATE.
        assertNotNull(sent(u.class, p -> p.b() == v.TERMINATE));
    }

    @Test
    public void incomingCallIsAnswered() {
        // Granted before the incoming INITIATE is delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        u initiate = bobSays(v.INITIATE, "bob-session-1");
        initiate.g("bob-initiate-1");
        y description = new y();
        // A single z entry becomes the INITIATE's content.
        description.a(java.util.Arrays.asList(new org.b.b.c.z().a(0).a("PCMU").b(8000)));
        initiate.a(description);
        TalkServer.deliver(phone.getRegister().getConnection().d(), initiate);

        // The incoming session shows up as phone.getAccount(); the account must be non-null and in
        // RINGING.
        await(() -> phone.getAccount() != null && phone.getAccount().getState() == CallState.RINGING);
        com.belrino.tiger.xmpp.CallSession call = (com.belrino.tiger.xmpp.CallSession) phone.getAccount();
        call.answer();
        // Answering must send an ACCEPT under BOB's session id, addressed to BOB_FULL.
        u accept = sent(u.class, p -> p.b() == v.ACCEPT && "bob-session-1".equals(p.d()));
        assertEquals(BOB_FULL, accept.i());
        bobSendsCandidate("bob-session-1");
        await(() -> call.getState() == CallState.ACTIVE);
        call.hangUp();
    }

    private static void bobSendsCandidate(String sessionId) {
        u candidates = bobSays(v.CANDIDATES, sessionId);
        candidates.a(new org.b.b.c.w().a("127.0.0.1").a(40000).b("rtp").c("bobuser").d("bobpass").a(1F).e("udp")
                .b(0).f("en0").a(x.local));
        TalkServer.deliver(phone.getRegister().getConnection().d(), candidates);
    }

    private static u bobSays(v type, String sessionId) {
        // A u carrying the type and session id, addressed to ME from BOB_FULL; callers add
        // children and deliver it themselves.
        u packet = new u();
        packet.a(type);
        packet.a(sessionId);
        packet.b(ME);
        packet.i(BOB_FULL);
        return packet;
    }

    /** The first stanza the phone sent that matches, waiting as await does. */
    private static <T extends org.b.a.b.j> T sent(Class<T> type, java.util.function.Predicate<T> match) {
        // awaitSent is polled with a zero wait until a match exists, then called once more to
        // return it, which relies on a match that was found being found again.
        await(() -> TalkServer.awaitSent(type, match, 0) != null);
        return TalkServer.awaitSent(type, match, 0);
    }

    /** Waits up to 20 s for the condition, running the main looper's posted work meanwhile. */
    private static void await(BooleanSupplier condition) {
        // The deadline is 20000 ms from now; with 50 ms sleeps that comes to about 400 polls.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test from inside the loop once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs work posted to the main looper, so tasks posted there can change the polled
            // state.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
    }
}
