/*
 * Provides the phone-number entry screen of setup. onCreate fills a spinner with every region
 * libphonenumber supports, sorts it, and preselects the region from
 * PhoneNumberUtils.getRegionCountry. onContinue2 parses the typed text for the chosen region. It
 * stores the raw text in phoneNumber2 and the E.164 form in the inherited phoneNumber, and asks
 * the user to confirm. Account-service callbacks then drive the flow: onSmsFetched picks a
 * verification type and requests it, and onSmsSent for SMS moves on to SMSVerifyActivity with both
 * numbers. The back key returns to WelcomeActivity.
 */
package com.zalrano.lion.prov;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.hitalkphone.hitalk.R;
import com.zalrano.lion.util.CallLauncher;
import com.tormerio.log.Logger2;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProvisionActivity extends BaseVerifyActivity {
    Spinner countrySpinner;
    EditText numberEditor;
    private TextView continueButton;

    private String phoneNumber2;

    /**
     * Holds the type list from the last onSmsFetched; onSmsSent reads it to choose the fallback
     * type.
     */
    private ArrayList authTypes;

    final void onContinue2() {
        phoneNumber2 = numberEditor.getText().toString();
        // Empty input stops here with a prompt and never reaches parsing, so no
        // NumberParseException is thrown for it.
        if (TextUtils.isEmpty(phoneNumber2)) {
            new AlertDialog.Builder(this).setMessage(R.string.prov_please_input_number).setPositiveButton(R.string.ok, null).show();
            return;
        }
        try {
            CountryItem selectedCountry = (CountryItem) countrySpinner.getSelectedItem();
            // The selection is null when the spinner has no items, for example when
            // getSupportedRegions threw and the list stayed empty.
            if (selectedCountry == null) {
                return;
            }

            String regionCode = selectedCountry.getIso();

            Logger2.info("onContinue(), region code = " + regionCode);
            final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
            // Unparsable text throws NumberParseException, which is caught below and shows the
            // same dialog as a number that fails isValidNumber.
            final PhoneNumber phoneNumberObject = phoneNumberUtil.parse(phoneNumber2, regionCode);

            if (!phoneNumberUtil.isValidNumber(phoneNumberObject)) {
                showInvalidNumberDialog();
                return;
            }

            // E.164 has a single leading plus. For country code 1 and input 4155550123,
            // phoneNumber is +14155550123 and formatPhoneNumber is +1. The replace therefore only
            // touches the prefix, and displayNumber becomes +1 4155550123.
            phoneNumber = phoneNumberUtil.format(phoneNumberObject, PhoneNumberFormat.E164);
            String formatPhoneNumber = "+" + phoneNumberObject.getCountryCode();
            String displayNumber = phoneNumber.replace(formatPhoneNumber, formatPhoneNumber + " ");

            String message;
            // The dialog text depends on CallLauncher.checkSmsNeeded for the parsed number; the
            // number shown is the same in both cases.
            if (CallLauncher.checkSmsNeeded(phoneNumberObject)) {
                message = getString(R.string.prov_will_be_sms_message, displayNumber);
            } else {
                message = getString(R.string.prov_check_phone_number, displayNumber);
            }

            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // Only the positive button does further work, through a listener that gets the parsed
            // number and the selected country; cancel just closes the dialog.
            adb.setTitle(R.string.prov_verify_phone_number).setMessage(message).setPositiveButton(R.string.prov_button_correct, new CountrySelectConfirmListener(this, phoneNumberObject, selectedCountry)).setNegativeButton(R.string.cancel, null);
            // The extra neutral button appears only when debug logging is on.
            if (Logger2.isDebugEnabled()) {
                adb.setNeutralButton("No Verify Code", new CountryConfirmListener(this, phoneNumberObject, selectedCountry));
            }
            adb.show();
        } catch (NumberParseException e) {
            Logger2.info("onContinue(), NumberParseException happens");
            showInvalidNumberDialog();
        }
    }

    private void showInvalidNumberDialog() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.prov_invalid_number)).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onAccountResult(Account account, AccountResult result) {
        super.onAccountResult(account, result);

        Logger2.debug("onAccountUpdated(" + result + ")");
    }

    @Override
    public void onSmsError(SmsType type, SmsError error) {
        super.onSmsError(type, error);

        Logger2.info("onVerifyCodeFailed(), type = " + type + ", error = " + error);
    }

    @Override
    public void onSmsSent(SmsType type, final String code, final String deliverTo) {
        Logger2.debug("onVerifyCodeReady(" + type + "," + deliverTo + ")");

        // runOnUiThread runs the task at once when the caller is already on the UI thread;
        // otherwise it queues the task there.
        runOnUiThread(new DismissDialogTask(this));

        if (type == SmsType.SMS) {
            removeDialog(100);

            Intent intent = new Intent(this, SMSVerifyActivity.class);

            Bundle data = new Bundle();
            // accountName is the E.164 form, which SMSVerifyActivity loads into phoneNumber.
            // number is the raw typed text, which its back handler sends back here.
            data.putString("accountName", phoneNumber);
            data.putString("number", phoneNumber2);
            // This relies on onSmsFetched having stored authTypes before an SMS result arrives.
            // UP_SMS is preferred, and every other list falls back to UP_MMS.
            if (authTypes.contains(SmsType.UP_SMS)) {
                data.putSerializable("upVerifyType", SmsType.UP_SMS);
            } else {
                data.putSerializable("upVerifyType", SmsType.UP_MMS);
            }

            intent.putExtras(data);
            startActivity(intent);
            finish();
        } else {
            // Non-SMS types are left entirely to the base class.
            super.onSmsSent(type, code, deliverTo);
        }
    }

    @Override
    public void onSmsFetched(ArrayList authTypes, boolean existed) {
        Logger2.info("onAuthenticate(), authTypes = " + authTypes + ", isExisted = " + existed);

        AccountService accountApi = PhoneEngine.getInstance().getAccountService();
        this.authTypes = authTypes;

        // Priority is SMS, then UP_SMS, then UP_MMS. A list holding none of these, including an
        // empty one, still requests UP_MMS.
        if (authTypes.contains(SmsType.SMS)) {
            Logger2.info("onAuthenticate(), contains SMS");
            accountApi.sendSms(SmsType.SMS, phoneNumber);
        } else if (authTypes.contains(SmsType.UP_SMS)) {
            Logger2.info("onAuthenticate(), contains UP_SMS");
            accountApi.sendSms(SmsType.UP_SMS, phoneNumber);
        } else {
            Logger2.info("onAuthenticate(), contains UP_MMS");
            accountApi.sendSms(SmsType.UP_MMS, phoneNumber);
        }
    }

    @Override
    protected String getNumber() {
        // Returns the raw typed text, not the E.164 phoneNumber.
        return phoneNumber2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());

        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_prov);

        TextView title = (TextView) this.findViewById(R.id.titlebar_title);
        title.setText(R.string.prov_hitalk_setup);
        countrySpinner = (Spinner) this.findViewById(R.id.prov_country_code_spinner);
        numberEditor = (EditText) this.findViewById(R.id.prov_number_editor);

        numberEditor.setOnEditorActionListener(new ProvisionEditorListener(this));

        // The verify screens put the typed number back in this extra, so returning here refills
        // the editor and puts the cursor at its end.
        String numberString = getIntent().getStringExtra("number");
        if (!TextUtils.isEmpty(numberString)) {
            numberEditor.setText(numberString);
            numberEditor.setSelection(numberString.length());
        }

        // Set up dropdown list of country names for country code.
        final String defaultRegion = PhoneNumberUtils.getRegionCountry();

        final List<CountryItem> countries = new ArrayList<>();
        CountryItem defaultCountry = null;
        try { // getSupportedRegions() may not always be available
            final Set<String> regionCodes = PhoneNumberUtil.getInstance().getSupportedRegions();
            for (final String countryCode : regionCodes) {
                // Using an English locale for both arguments gives English names, so region DE
                // with dialing code 49 becomes "Germany (+49)".
                final Locale locale = new Locale("en", countryCode);
                final int dialingCode = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode);
                final String country = String.format("%s (+%s)", locale.getDisplayCountry(locale), dialingCode);

                final CountryItem countryItem = new CountryItem(this, countryCode, dialingCode, country);
                // Only the first region equal to the device region becomes the default.
                if (defaultCountry == null && countryCode.equals(defaultRegion)) {
                    defaultCountry = countryItem;
                }
                countries.add(countryItem);
            }
        } catch (final NoSuchMethodError e) {
            e.printStackTrace();
        }
        // The order comes from CountryItem's own compareTo. Sorting happens before the adapter is
        // built, so the spinner positions match the sorted list.
        Collections.sort(countries);

        final ArrayAdapter<CountryItem> countryAdapter = new ArrayAdapter<CountryItem>(this, R.layout.simple_spinner_item, countries);
        countrySpinner.setAdapter(countryAdapter);
        // When no region matched, defaultCountry stays null and indexOf returns -1.
        countrySpinner.setSelection(countries.indexOf(defaultCountry));

        continueButton = (TextView) findViewById(R.id.prov_continue_button);
        continueButton.setOnClickListener(new ProvisionClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over; it opens the welcome screen and finishes this one.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
        return true;
    }
}
