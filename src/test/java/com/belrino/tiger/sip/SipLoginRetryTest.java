package com.belrino.tiger.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.phone.PhoneEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.fenvavia.tinyWRAP.Network;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Sign-in rules: a lost network signs out, its return signs in again, and a refused REGISTER is
 * retried after the 5 s SipLoginManager waits (on a java.util.Timer, so on the real clock) through
 * a fresh proxy look-up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SipLoginRetryTest {
    /** {status, reason, time} of each presence change. */
    private final List<Object[]> changes = new CopyOnWriteArrayList<Object[]>();
    private final PresenceListener presenceListener = new PresenceListener() {
        @Override
        public void onPresenceChanged(PresenceStatus oldStatus, PresenceStatus newStatus, int reason) {
            changes.add(new Object[] {newStatus, reason, System.currentTimeMillis()});
        }
    };

    /** The first change to the status with the reason, waiting up to timeoutMs for it. */
    private Object[] awaitChange(final PresenceStatus status, final int reason, long timeoutMs) {
        final Object[][] found = new Object[1][];
        SdkTestSupport.waitFor(() -> {
            for (Object[] change : changes) {
                if (change[0] == status && (Integer) change[1] == reason) {
                    found[0] = change;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    private static void setNetwork(NetworkInfo active) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void refusedRegisterIsRetriedAfterFiveSecondsThenOnline() throws Exception {
        SdkTestSupport.prepareDevice();
        SdkTestSupport.startSdk();
        CallManager calls = PhoneEngine.getInstance4().getCallManager();
        calls.addPresenceListener(PhoneType.SIP_PHONE, presenceListener);
        SdkTestSupport.signUp("+16502530010");
        awaitChange(PresenceStatus.ONLINE, 105, 10000);
        NetworkInfo connected = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        setNetwork(null);
        awaitChange(PresenceStatus.OFFLINE, 106, 10000);
        // the stack has stopped (registration TERMINATED) before the network comes back
        Network.flush();
        changes.clear();

        Network.refuseNextRegister(500, "Server Internal Error");
        setNetwork(connected);
        Object[] refused = awaitChange(PresenceStatus.OFFLINE, 1, 10000);
        // the retry starts with a new proxy look-up (reason 100) once the timer has run
        Object[] retry = awaitChange(PresenceStatus.CONNECTING, 100, 15000);
        awaitChange(PresenceStatus.ONLINE, 105, 10000);
        long waited = (Long) retry[2] - (Long) refused[2];
        assertTrue("retried after " + waited + " ms", waited >= 4900);
        assertEquals(PresenceStatus.ONLINE, calls.getPresence(PhoneType.SIP_PHONE));
    }
}
