/*
 * Exercises the billing library's rules directly against its classes on Robolectric, with the stub
 * server answering the service and confirm calls. Each test starts from the registered svc-rules
 * service. pending() saves a payment row for it and rebuilds PendingPaymentQueue so the queue
 * includes that row. The tests then drive the parser, the status poller, the HTTP action, the SMS
 * receiver or StatusUpdateService. They read the outcome back from the Message2 object, its
 * database row, the queue count, the last status broadcast or the scheduled alarms.
 */
package mp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import billing.core.HttpAction;
import billing.core.Message2;
import billing.core.MessageBuilder;
import billing.core.PendingPaymentQueue;
import billing.core.ServiceInfo;
import mp.billing.BigXmlParser;
import mp.billing.BillingStatusPoller;
import mp.billing.DatabaseManager;
import mp.billing.DeviceInfo;
import mp.billing.ServiceException;
import stubserver.BillingService;
import stubserver.StubServer;

/**
 * The rules the purchase flow rests on: the service XML's prices reaching the payment, the confirm
 * API's answers, matching the operator's SMS to pending payments, and the follow-up back-off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingRulesTest {

    private Application app;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        c.a(app, "perm.PAYMENT");
        db = DatabaseManager.getInstance(app).openDatabase();
        // Registered under the same id and secret that pending() builds its messages with, so
        // every row the tests create belongs to a service the stub server knows.
        BillingService.addService("svc-rules", "secret-rules", "<service id=\"svc-rules\"/>");
    }

    /** A pending SMS payment of svc-rules, created the given time ago. */
    private Message2 pending(long ageMs) {
        // The creation time is set ageMs in the past, which lets the follow-up test make a row 37
        // hours old without waiting.
        Message2 message = new MessageBuilder("svc-rules", "secret-rules", System.currentTimeMillis() - ageMs)
                .withUserId(DeviceInfo.getUserId(app)).withProduct("gold", 0).getMessage();
        // Every row made here starts with billing status 1, the value the confirm test expects an
        // unanswered poll to leave unchanged.
        message.setBillingStatus(1);
        message.save(db);
        // Rebuilt after the save so the new row is counted; the SMS test later expects the count
        // to fall to 0 once both rows are settled.
        new PendingPaymentQueue(app).rebuildQueue();
        return message;
    }

    private int lastBroadcastStatus() {
        // Keeps the status of the last matching broadcast, not the first; -1 means no status
        // broadcast was sent at all.
        int status = -1;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("mp.info.PAYMENT_STATUS_CHANGED".equals(intent.getAction())) {
                status = intent.getIntExtra("billing_status", -1);
            }
        }
        return status;
    }

    @Test
    public void operatorPricesReachThePayment() throws Exception {
        // The SIM operator 24801 gives MCC 248 and MNC 01, which DeviceInfo.getMccMnc hands to the
        // parser below.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("24801");
        String xml = "<service id=\"svc\" mode=\"0\" timeout=\"45\">"
                + "<operator mcc=\"244\"><price amount=\"2.00\" currency=\"EUR\" pricecode=\"FI200\" shortcode=\"17000\" keyword=\"FI\"/></operator>"
                + "<operator mcc=\"248\" mnc=\"1\"><price amount=\"1.50\" currency=\"EUR\" pricecode=\"EE150\" shortcode=\"13013\" keyword=\"TXT\""
                + " confirm_pattern=\"Thanks\"><optin keyword=\"YES\" shortcode=\"13014\" mt_pattern=\"Reply YES\"/></price></operator>"
                + "</service>";
        // Of the two operator blocks only the one with mcc 248 and mnc 1 matches, so one price is
        // kept. The message built from template 0 carries that price's shortcode, price code,
        // amount, confirm pattern and opt-in pattern, not the 244 block's 17000 and FI200.
        ServiceInfo service = new BigXmlParser(app, "svc", "secret", DeviceInfo.getMccMnc(app))
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        assertEquals(1, service.getPriceCount());
        assertEquals(45, service.getTimeout());
        Message2 message = new MessageBuilder(service).withTemplate(0).withUserId("u1").withProduct("gold", 0).getMessage();
        assertEquals("13013", message.getShortcode());
        assertEquals("EE150", message.getPricecode());
        assertEquals("1.50", message.getPriceAmount());
        assertEquals("EUR", message.getPriceCurrency());
        assertEquals("Thanks", message.getConfirmPattern());
        assertEquals("Reply YES", message.getOptinMtpattern());
        assertEquals(1, message.getOptinStatus());
    }

    @Test
    public void confirmApiAnswersSetTheStatus() {
        Message2 unknown = pending(0);
        // The stub server has no answer recorded for this payment, so the poll leaves status 1 as
        // it was.
        new BillingStatusPoller(app, db).startSync(unknown);
        assertEquals(1, unknown.getBillingStatus());

        Message2 refused = pending(0);
        // Marking the payment refused on the stub server makes the next poll end in status 3, on
        // the object and also in its database row.
        BillingService.fail(refused.describe());
        new BillingStatusPoller(app, db).startSync(refused);
        assertEquals(3, refused.getBillingStatus());
        assertEquals(3, Message2.findById(db, refused.getId()).getBillingStatus());
    }

    @Test
    public void noDataConnectionKeepsItsOwnErrorCode() {
        // With no active network, execute is expected to throw ServiceException with code -2;
        // fail() catches the case where it returns normally instead.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ServiceInfo service = new ServiceInfo("svc-rules", "n", "secret-rules");
        try {
            new HttpAction(app, service, "https://api.payments.example/x", "GET", "step", 1).execute(service, pending(0), null, null);
            fail();
        } catch (ServiceException e) {
            assertEquals(-2, e.getCode());
        }
    }

    @Test
    public void operatorSmsSettlesTheMatchingPendingPayment() {
        Message2 paid = pending(0);
        Message2 refused = pending(0);
        // Each SMS carries a different form of its row's hash. The assertions expect the one
        // saying received to give status 2 and the one saying failed to give status 3.
        receiveSms("Thank you, payment " + paid.getShortHash() + " received");
        receiveSms("Payment " + refused.getHashWithKeyword() + " failed");
        assertEquals(2, Message2.findById(db, paid.getId()).getBillingStatus());
        assertEquals(3, Message2.findById(db, refused.getId()).getBillingStatus());
        assertEquals(0, new PendingPaymentQueue(app).getPendingCount());
    }

    @Test
    public void followUpBacksOffAndGivesUpAfter36Hours() {
        pending(0);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // A counter of 12 must schedule the next run about 180 minutes ahead; the delay is rounded
        // to whole minutes because time passes between scheduling and measuring.
        Robolectric.buildIntentService(StatusUpdateService.class, new Intent(app, StatusUpdateService.class).putExtra("counter", 12))
                .create().handleIntent();
        long delay = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
        assertEquals(180, Math.round(delay / 60000.0));

        // Cleared so the final assertNull sees only what the second run schedules.
        shadowOf(alarms).getScheduledAlarms().clear();
        // Aged 37 hours, past the 36 in the test name, this row must be given up. The run must
        // leave status 3 in the database and in the broadcast, and schedule no new alarm.
        Message2 stale = pending(37 * 3600 * 1000L);
        db = DatabaseManager.getInstance(app).openDatabase();
        Robolectric.buildIntentService(StatusUpdateService.class, new Intent(app, StatusUpdateService.class).putExtra("counter", 24))
                .create().handleIntent();
        db = DatabaseManager.getInstance(app).openDatabase();
        assertEquals(3, Message2.findById(db, stale.getId()).getBillingStatus());
        assertEquals(3, lastBroadcastStatus());
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** Delivers an SMS-DELIVER from 13013 with the given GSM 7-bit text, as the radio would. */
    private void receiveSms(String text) {
        // ASCII bytes are used as GSM 7-bit septets, so the text should stay within characters
        // both alphabets share, as letters, digits, spaces, commas and full stops do.
        byte[] septets = text.getBytes(StandardCharsets.US_ASCII);
        // Each septet takes 7 bits, rounded up to whole bytes: 8 septets need (56 + 7) / 8 = 7
        // bytes, 9 need 8.
        byte[] packed = new byte[(septets.length * 7 + 7) / 8];
        for (int i = 0; i < septets.length; i++) {
            // Septet i starts at bit 7i; its low bits go into byte 7i/8 shifted left by 7i mod 8,
            // and the byte cast drops what does not fit.
            int bit = i * 7;
            packed[bit / 8] |= (byte) (septets[i] << (bit % 8));
            // Only a shift of 2 or more pushes bits past the byte. Septet 1 starts at bit 7, so
            // its bit 0 lands in byte 0 and its other 6 bits go into byte 1 shifted right by 1;
            // shifts of 0 and 1 fit whole.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= (byte) (septets[i] >> (8 - bit % 8));
            }
        }
        // The header's last byte is the user-data length counted in septets, not in packed bytes.
        byte[] header = {0x00, 0x04, 0x05, (byte) 0x81, 0x31, 0x10, (byte) 0xF3, 0x00, 0x00,
                0x62, 0x21, 0x51, 0x02, 0x00, 0x00, 0x00, (byte) septets.length};
        byte[] pdu = new byte[header.length + packed.length];
        System.arraycopy(header, 0, pdu, 0, header.length);
        System.arraycopy(packed, 0, pdu, header.length, packed.length);
        // The PDU goes into the pdus extra as an array of one and is handed straight to
        // MpSMSReceiver.onReceive rather than broadcast.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu});
        new MpSMSReceiver().onReceive(app, intent);
    }
}
