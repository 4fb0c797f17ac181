/*
 * Drives the account service through sign-up against the provisioning service, recording every
 * listener callback in order and waiting for the one each step expects. The shared
 * signUpWithSmsCode path fetches the auth types and sends an SMS. It then takes the code from the
 * text that Robolectric's SmsManager shadow captured and binds the account. Each test then checks
 * one outcome: creation, a wrong code, refresh with a push-token update and logout, or a session
 * the server invalidated. Every test starts from a reset service and a freshly started SDK.
 */
package com.belrino.tiger.prov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;

import com.belrino.tiger.SdkTestSupport;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.ProvisioningService;

/**
 * Sign-up at the SDK's level: sign up with an SMS code, a wrong code, the account kept across a
 * restart, refresh, push-token update, log out and an invalid session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountServiceTest {

    /**
     * The number that signs up in every test; the server-side checks look the account up by this
     * value.
     */
    private static final String NUMBER = "+14155550100";

    /** Every callback the account service made, in order. */
    static final class Recorder implements SmsListener {
        /**
         * Copy-on-write, so await can scan the list while callbacks add to it from other threads.
         */
        final List<Object> events = new CopyOnWriteArrayList<Object>();
        /**
         * Volatile, so the test thread sees the auth types that onSmsFetched set once await
         * returns.
         */
        volatile ArrayList authTypes;

        @Override
        public void onSmsFetched(ArrayList types, boolean existed) {
            authTypes = types;
            events.add("fetched");
        }

        @Override
        public void onSmsSent(SmsType type, String code, String target) {
            // Only the type is kept, so await(SmsType.SMS) waits for a send of that type; the code
            // and target are ignored.
            events.add(type);
        }

        @Override
        public void onSmsError(SmsType type, SmsError error) {
            events.add(error);
        }

        @Override
        public void onAccountResult(Account account, AccountResult result) {
            events.add(result);
        }
    }

    private final Recorder recorder = new Recorder();
    private AccountService accounts;

    @Before
    public void setUp() {
        ProvisioningService.reset();
        SdkTestSupport.prepareDevice();
        // The recorder is attached right after start and before any request, so no callback is
        // missed.
        accounts = SdkTestSupport.startSdk().getAccountService();
        accounts.addSmsListener(recorder);
    }

    private void await(Object event) {
        // Waits up to 15 s for any recorded event equal to the argument; the event need not be the
        // latest one in the list.
        SdkTestSupport.waitFor(() -> recorder.events.contains(event), 15000);
    }

    /** Sign-up asks for the code, reads it from the SMS the server sent, and enters it. */
    private void signUpWithSmsCode(String code) {
        accounts.verifyAccount(AddressType.TEL, NUMBER, false);
        await("fetched");
        assertTrue(recorder.authTypes.contains(SmsType.SMS));
        accounts.sendSms(SmsType.SMS, NUMBER);
        await(SmsType.SMS);
        // A null code means the real code is used: the first run of four digits in the last SMS
        // the shadowed SmsManager sent.
        if (code == null) {
            String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
            Matcher matcher = Pattern.compile("(\\d{4})").matcher(sms);
            assertTrue(matcher.find());
            code = matcher.group(1);
        }
        accounts.bindAccount(AddressType.TEL, NUMBER, SmsType.SMS, code);
    }

    @Test
    public void signUpWithTheSmsCodeStoresTheAccountAndANewStartRestoresIt() {
        signUpWithSmsCode(null);
        await(AccountResult.CREATE_SUCCESS);

        Account account = accounts.getAccount();
        assertEquals(NUMBER, ((AccountInfo) account.getAddresses(AddressType.TEL).get(0)).getToken());
        // the SIP credentials are the ones the server gave
        AccountInfo tel = (AccountInfo) account.getAddresses(AddressType.TEL).get(0);
        // The stored password must equal the one the provisioning service derives for this
        // username.
        assertEquals(ProvisioningService.sipPassword(tel.getUsername()), tel.getPassword());
        assertTrue(tel.getImpu().startsWith("sip:" + NUMBER + "."));

        // a new start of the SDK finds the stored account
        String id = account.getAccountId();
        Account restored = SdkTestSupport.startSdk().getAccountService().getAccount();
        assertNotNull(restored);
        assertEquals(id, restored.getAccountId());
    }

    @Test
    public void aWrongCodeEndsInVerificationError() {
        // Five digits, so it differs from any four-digit code taken from the SMS.
        signUpWithSmsCode("99999");
        await(AccountResult.CREATE_VERIFICATION_ERROR);
        assertNull(accounts.getAccount());
    }

    @Test
    public void refreshPushTokenAndLogout() {
        signUpWithSmsCode(null);
        await(AccountResult.CREATE_SUCCESS);

        accounts.refresh();
        await(AccountResult.REFRESH_SUCCESS);

        // the push service broadcasts a new token; the SDK hands it to the server
        Intent intent = new Intent("com.tormerio.push.token.updated.ACTION");
        intent.addCategory(RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("token", "push-token-1");
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The new token reaches the server asynchronously, so the test polls the server's record
        // for this number.
        SdkTestSupport.waitFor(() -> "push-token-1".equals(ProvisioningService.deviceToken(NUMBER)), 15000);

        accounts.logout();
        await(AccountResult.LOGOUT_SUCCESS);
        assertNull(accounts.getAccount());
        // Logout must also clear the stored copy, which load2 reads through the application
        // context.
        assertNull(com.belrino.tiger.prov.Account.load2(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aSessionEndedOnTheServerLogsOutLocally() {
        signUpWithSmsCode(null);
        await(AccountResult.CREATE_SUCCESS);

        // The server drops the session, so the next refresh must report SESSION_INVALID and clear
        // the account both here and in the engine's current account service.
        ProvisioningService.invalidateSession(NUMBER);
        accounts.refresh();
        await(AccountResult.SESSION_INVALID);
        assertNull(accounts.getAccount());
        assertNull(PhoneEngine.getInstance().getAccountService().getAccount());
    }
}
