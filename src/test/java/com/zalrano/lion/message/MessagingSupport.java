package com.zalrano.lion.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.contacts.ContactSyncManager;
import com.zalrano.lion.MainActivity;

import org.fenvavia.tinyWRAP.Network;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PhonebookService;

/**
 * A signed-up phone with one app-user contact (Bob) and SIP online, and Bob's side of the
 * in-process network.
 */
final class MessagingSupport {
    static final String OWN = "+14155550100";
    static final String PEER = "+14155550122";
    static final String PEER_NAME = "Bob Brown";
    static final String PEER_URI = "sip:" + PEER + ".1@sipagent.example";
    private static int nextId;

    private MessagingSupport() {
    }

    /** Signs up, imports Bob from the device contacts and waits until SIP is online. */
    static void signedIn() {
        // the phone's storage card is in
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhonebookService.reset();
        PhonebookService.addUser(PEER);
        SdkTestSupport.addDeviceContact(PEER_NAME, PEER);
        SdkTestSupport.signUp(OWN);
        // what the end of sign-up starts: the full contact sync
        ContactSyncManager.getInstance(RuntimeEnvironment.getApplication(),
                PhoneEngine.getInstance().getAccountService()).startFullSync();
        waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE
                && bob() != null);
    }

    static IContactBase bob() {
        return PhoneEngine.getInstance().getRecordService().getContactByKey(PEER, ContactMatchType.BY_NUMBER);
    }

    static String ownUri() {
        return ((AccountInfo) PhoneEngine.getInstance().getAccountService().getAccount()
                .getAddresses(AddressType.TEL).get(0)).getImpu();
    }

    /** Bob sends a message with this JSON body (without its id). */
    static void receive(String jsonFields) {
        String json = "{\"fromMsgId\":\"bob-" + (++nextId) + "\"," + jsonFields + "}";
        Network.deliverMessage(PEER_URI, ownUri(), "application/json", json.getBytes(StandardCharsets.UTF_8));
        flush();
    }

    static void receiveText(String text) {
        receive("\"type\":\"text\",\"text\":\"" + text + "\"");
    }

    /** The main screen opened on the messages tab. */
    static MainActivity openMessagesTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("main_init_tag", "message")).setup().get();
        flush();
        return main;
    }

    static void flush() {
        Network.flush();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the network and the main looper until the condition holds (15 s at most). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            flush();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        flush();
    }
}
