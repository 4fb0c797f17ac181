package com.zalrano.lion.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.invite.InviteActivity;
import com.zalrano.lion.prov.WelcomeActivity;

import org.fenvavia.tinyWRAP.Network;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings tab: balance, own number and version; the rows open credits, invite,
 * calling rates and the purchase; deactivate, also after another screen was shown, logs out, signs the
 * SIP phone out and returns to the welcome screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class SettingsScreensTest {

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String started(MainActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void settingsRowsAndDeactivate() {
        SdkTestSupport.signUp("+14155550100");
        // a phone that can send SMS (the invite-by-SMS row)
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Intent intent = new Intent().putExtra("main_init_tag", "setting");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = screen.get();
        LionTestApp.idle();
        // the first start after sign-up also shows the credits screen
        assertEquals(CreditsActivity.class.getName(), started(main));

        assertEquals(main.getString(R.string.balance, 0f), text(main, R.id.settings_account_credits));
        assertEquals("+1 415-555-0100", text(main, R.id.settings_account));
        assertTrue(text(main, R.id.settings_version).startsWith("Version "));

        main.findViewById(R.id.settings_free_credits).performClick();
        assertEquals(CreditsActivity.class.getName(), started(main));
        main.findViewById(R.id.settings_invite_by_sms).performClick();
        assertEquals(InviteActivity.class.getName(), started(main));
        main.findViewById(R.id.settings_calling_rates).performClick();
        assertEquals(CallingRatesActivity.class.getName(), started(main));
        // the rates screen covers the tabs until Back
        screen.pause().stop().restart().start().resume();
        // buy: without Google billing on the phone the carrier-billing screen opens
        main.findViewById(R.id.settings_purchase_credits).performClick();
        LionTestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 15000);
        assertEquals("mp.MpActivity", started(main));
        // the row stays off until the screen is left, so a second purchase can't start
        assertFalse(main.findViewById(R.id.settings_purchase_credits).isEnabled());

        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.ONLINE, 15000);
        main.findViewById(R.id.settings_deactivate_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        LionTestApp.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 15000);
        assertEquals(WelcomeActivity.class.getName(), started(main));
        assertNull(PhoneEngine.getInstance().getAccountService().getAccount());
        // the phone's registration is gone from the network: nothing reaches it any more
        LionTestApp.waitFor(() -> PhoneEngine.getInstance().getCallManager().getPresence(PhoneType.SIP_PHONE) == PresenceStatus.OFFLINE, 15000);
        assertFalse(Network.deliverMessage("sip:+14155550188.1@sipagent.example", "sip:+14155550100.1@sipagent.example", "application/json",
                "{}".getBytes()));
    }
}
