/*
 * Walks sign-up screen by screen on Robolectric: each test opens the welcome or number screen,
 * drives its buttons, dialogs and editor actions, and follows the intent each screen starts to
 * build the next one. The stubbed ProvisioningService answers number entry with an SMS whose
 * four-digit code smsCode reads back, or takes the code by SMS or MMS from the phone in the
 * up-verify tests. assertSignedUp ends every successful path: the screen in front must start
 * FirstCallActivity and the account's first TEL address must equal NUMBER.
 */
package com.zalrano.lion.prov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.LionTestApp;
import com.zalrano.lion.call.FirstCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubdevice.MmsStoreProvider;
import stubserver.ProvisioningService;

/**
 * Sign-up from the first start: welcome, number entry with its confirmation, the SMS code,
 * up-verify by SMS or MMS, and the dialogs for an empty or invalid number and a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LionTestApp.class)
public class SignUpScreensTest {

    /**
     * The full international number the account must end up with; the tests type only the national
     * part and rely on the US entry being picked in the country spinner.
     */
    private static final String NUMBER = "+14155550100";

    /**
     * Builds the activity, runs it through setup, then idles the app so work queued during
     * creation has run before the caller looks at the views.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        LionTestApp.idle();
        return activity;
    }

    /** Welcome without a SIM number leads to the number screen, with the US picked in the list. */
    private ProvisionActivity openNumberScreen() {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ProvisionActivity.class.getName(), next.getComponent().getClassName());
        ProvisionActivity prov = open(ProvisionActivity.class, next);
        Spinner countries = (Spinner) prov.findViewById(R.id.prov_country_code_spinner);
        SpinnerAdapter adapter = countries.getAdapter();
        // Scans every spinner item and selects each one whose ISO code is "US", so with duplicates
        // the last match wins and with none the default selection stays.
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("US".equals(((CountryItem) adapter.getItem(i)).getIso())) {
                countries.setSelection(i);
            }
        }
        return prov;
    }

    /**
     * Casts the latest dialog to AlertDialog, so calling this while a plain Dialog is on top
     * throws; String.valueOf turns a null message into the text "null".
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Types the national number, confirms it and waits for the code screen the server's SMS leads to. */
    private SMSVerifyActivity enterNumber(ProvisionActivity prov) {
        ((EditText) prov.findViewById(R.id.prov_number_editor)).setText("4155550100");
        // Continue first shows a confirmation dialog that repeats the number with the country
        // code, for example "+1 4155550100"; only its positive button sends the number on.
        prov.findViewById(R.id.prov_continue_button).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(confirm).getMessage()).contains("+1 4155550100"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server's reply arrives asynchronously, so this polls until some activity has been
        // started, with 15000 as the limit, before reading it.
        LionTestApp.waitFor(() -> shadowOf(prov).peekNextStartedActivity() != null, 15000);
        Intent next = shadowOf(prov).getNextStartedActivity();
        assertEquals(SMSVerifyActivity.class.getName(), next.getComponent().getClassName());
        return open(SMSVerifyActivity.class, next);
    }

    /**
     * Reads the last text the phone sent and returns the first run of four digits in it; for "code
     * 4821" that is "4821", and a longer run such as "482139" yields "4821".
     */
    private static String smsCode() {
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        Matcher matcher = Pattern.compile("(\\d{4})").matcher(sms);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /**
     * Polls until the screen starts something, requires that to be FirstCallActivity, then checks
     * that the account exists and that its first TEL address token is NUMBER.
     */
    private static void assertSignedUp(Activity screen) {
        LionTestApp.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 15000);
        assertEquals(FirstCallActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(PhoneEngine.getInstance().getAccountService().getAccount());
        assertEquals(NUMBER, ((AccountInfo) PhoneEngine.getInstance().getAccountService().getAccount()
                .getAddresses(AddressType.TEL).get(0)).getToken());
    }

    @Test
    public void welcomeNumberAndSmsCodeMakeTheAccount() {
        // Number entry and the code screen come from the shared helpers, so this test only adds
        // the code step.
        SMSVerifyActivity verify = enterNumber(openNumberScreen());
        // nothing typed yet: Continue is off, so no empty code goes to the server
        assertFalse(verify.findViewById(R.id.smsverify_continue_button).isEnabled());
        ((EditText) verify.findViewById(R.id.smsverify_code_input)).setText(smsCode());
        verify.findViewById(R.id.smsverify_continue_button).performClick();
        assertSignedUp(verify);
    }

    /** The keyboard's Next sends no key event and stays put; its Done continues like the buttons. */
    @Test
    public void keyboardActionsOnTheNumberAndCodeFields() {
        ProvisionActivity prov = openNumberScreen();
        EditText number = (EditText) prov.findViewById(R.id.prov_number_editor);
        // Next comes first and must do nothing; Done then acts like Continue, and with the field
        // still empty it raises the same dialog as an empty Continue.
        number.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(prov.getString(R.string.prov_please_input_number), latestDialogMessage());

        SMSVerifyActivity verify = enterNumber(prov);
        EditText code = (EditText) verify.findViewById(R.id.smsverify_code_input);
        code.setText(smsCode());
        // On the code screen the same pair of actions runs: Next leaves the screen alone and Done
        // submits the typed code.
        code.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        code.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertSignedUp(verify);
    }

    /** A valid SIM number signs up from the welcome screen by itself; one that is not valid leads to the number screen. */
    @Test
    public void simNumberSignsUpFromTheWelcomeScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // The SIM is marked ready, and "555" as its line number is not accepted as valid, so
        // Continue falls back to the number screen.
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setLine1Number("555");
        WelcomeActivity invalid = open(WelcomeActivity.class, null);
        invalid.findViewById(R.id.welcome_continue_button).performClick();
        assertEquals(ProvisionActivity.class.getName(), shadowOf(invalid).getNextStartedActivity().getComponent().getClassName());

        // With a valid line number a fresh welcome screen signs up on Continue, with no number or
        // code typed.
        phone.setLine1Number(NUMBER);
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        assertSignedUp(welcome);
    }

    @Test
    public void emptyOrInvalidNumberAndWrongCodeShowTheirDialogs() {
        ProvisionActivity prov = openNumberScreen();
        // Continue on an empty field gives the "please input" dialog; "12" is too short to pass
        // and gives the "invalid number" dialog instead.
        prov.findViewById(R.id.prov_continue_button).performClick();
        assertEquals(prov.getString(R.string.prov_please_input_number), latestDialogMessage());
        ((EditText) prov.findViewById(R.id.prov_number_editor)).setText("12");
        prov.findViewById(R.id.prov_continue_button).performClick();
        assertEquals(prov.getString(R.string.prov_invalid_number), latestDialogMessage());

        SMSVerifyActivity verify = enterNumber(prov);
        // Chooses a code that cannot match the real one: "1111" when the sent code is "0000",
        // otherwise "0000".
        String wrong = smsCode().equals("0000") ? "1111" : "0000";
        ((EditText) verify.findViewById(R.id.smsverify_code_input)).setText(wrong);
        verify.findViewById(R.id.smsverify_continue_button).performClick();
        // The instanceof check comes first so that latestDialogMessage never casts a non-alert
        // dialog while the server's answer is still pending.
        LionTestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && verify.getString(R.string.verify_wrong_code_message).equals(latestDialogMessage()), 15000);
    }

    @Test
    public void upVerifyBySmsSendsTheCodeFromThePhone() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        // The telephony feature together with a ready SIM makes the phone able to send SMS, which
        // the up-verify path needs.
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        SMSVerifyActivity verify = enterNumber(openNumberScreen());

        // "Resend" after the countdown, then "verify by sending a message"
        verify.showDialog(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        LionTestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.alert_up_verify_send) != null;
        }, 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_up_verify_send).performClick();

        // the phone sends the code; the network carries it to the server and reports it sent
        SmsManager sms = SmsManager.getDefault();
        String target = shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress();
        // Hands the text the phone sent to the stub server as coming from NUMBER, standing in for
        // the carrier.
        ProvisioningService.deliverSms(NUMBER, target, shadowOf(sms).getLastSentTextMessageParams().getText());
        // An ordered SMS_SENT broadcast with RESULT_OK reports the send as successful; the sign-up
        // only completes after both the delivery and this report.
        context.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        assertSignedUp(verify);
    }

    @Test
    public void upVerifyByMmsWhenTheServerCannotTakeSms() {
        // With the server's SMS gateway off, only MMS verification is offered.
        ProvisioningService.setSmsGateway(false);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(context.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
        Robolectric.setupContentProvider(MmsStoreProvider.class, "mms");
        ProvisionActivity prov = openNumberScreen();
        ((EditText) prov.findViewById(R.id.prov_number_editor)).setText("4155550100");
        prov.findViewById(R.id.prov_continue_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // only MMS is offered: "send the code from this phone", which opens the messaging app
        LionTestApp.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.alert_up_verify_send) != null;
        }, 15000);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_up_verify_send).performClick();
        // The send button starts the messaging app with an mmsto URI; its scheme-specific part is
        // the target number and the sms_body extra holds the code text.
        Intent composer = shadowOf(prov).getNextStartedActivity();
        assertEquals("mmsto", composer.getData().getScheme());
        String target = composer.getData().getSchemeSpecificPart();
        String text = composer.getStringExtra("sms_body");

        // the user sends it: the messaging app stores the sent MMS, the network carries it to the server
        ContentResolver store = context.getContentResolver();
        // The id of the new sent-MMS row is the last segment of the returned Uri; the addr and
        // part rows are nested under that id, as the watcher reads them.
        Uri mms = store.insert(Uri.parse("content://mms/sent"), new ContentValues());
        ContentValues from = new ContentValues();
        from.put("address", "insert-address-token");
        from.put("type", 137);
        store.insert(Uri.parse("content://mms/" + mms.getLastPathSegment() + "/addr"), from);
        ContentValues to = new ContentValues();
        to.put("address", target);
        to.put("type", 151);
        store.insert(Uri.parse("content://mms/" + mms.getLastPathSegment() + "/addr"), to);
        ContentValues part = new ContentValues();
        part.put("ct", "text/plain");
        part.put("text", text);
        store.insert(Uri.parse("content://mms/" + mms.getLastPathSegment() + "/part"), part);
        // Delivers the same text to the stub server as sent from NUMBER, matching the stored MMS.
        ProvisioningService.deliverMms(NUMBER, target, text);

        // the watcher sees the sent MMS: back to the number screen, which binds the number
        LionTestApp.idle();
        assertEquals(ProvisionActivity.class.getName(), shadowOf(prov).getNextStartedActivity().getComponent().getClassName());
        assertSignedUp(prov);
    }
}
