/*
 * Provides the screen where the user types the SMS code. onCreate loads the E.164 number from the
 * accountName extra into phoneNumber, wires the input listeners, builds an enabled and a disabled
 * DialogClickableSpan, and starts the countdown thread. enableResend and disableResend swap which
 * span covers the link part of resendMessage. onContinue3 shows dialog 100 and binds the account
 * with the typed code. Dialog 0 lists the fallback options, and onClick sends either a new SMS or
 * the type from the upVerifyType extra. Account results other than a verification timeout, and
 * non-SMS send results, go to the base class.
 */
package com.zalrano.lion.prov;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsType;

public class SMSVerifyActivity extends BaseVerifyActivity implements DialogInterface.OnClickListener {
    private EditText codeInput;
    TextView resendView;
    TextView continueButton;
    String resendPrefix;
    String resendLink;
    String countdownText;
    private DialogClickableSpan resendSpan;
    private DialogClickableSpan disabledSpan;
    SpannableStringBuilder resendMessage;

    @SuppressLint("HandlerLeak")
    Handler handler = new SmsVerifyHandler(this);

    /**
     * Only hands the number to a ResendTextRunnable on the UI thread, so it can be called from the
     * countdown thread.
     */
    final void refreshCountDown(int i) {
        Logger2.debug("refreshCountDown(" + i + ")");
        runOnUiThread(new ResendTextRunnable(this, i));
    }

    final void startCountDown() {
        Logger2.debug("startCountDown");
        // Each call starts a separate thread; onCreate calls this once.
        Thread thread = new Thread(new CountdownRunnable(this));
        thread.start();
    }

    final void onContinue3() {
        Logger2.debug("onContinue()");

        String code = codeInput.getText().toString();
        Logger2.error("name = " + phoneNumber);

        PhoneEngine phoneEngine = PhoneEngine.getInstance();
        AccountService accountApi = phoneEngine.getAccountService();
        showDialogOnUiThread(100);
        // phoneNumber is the E.164 number taken from accountName, and the type is always SMS,
        // whichever code was requested.
        accountApi.bindAccount(AddressType.TEL, phoneNumber, SmsType.SMS, code);
    }

    /**
     * resendMessage, resendPrefix and resendLink must be set before this runs. Clearing the spans
     * first keeps only one span on the link text.
     */
    final void enableResend() {
        Logger2.debug("enableResend()");
        resendMessage.clearSpans();
        // The span covers only the link that follows the prefix. With a 20-character prefix and a
        // 6-character link, it spans indices 20 to 26.
        resendMessage.setSpan(resendSpan, resendPrefix.length(), resendPrefix.length() + resendLink.length(), 18);
        resendView.setText(resendMessage, TextView.BufferType.SPANNABLE);
        // Needed for taps to reach the span. disableResend leaves this in place and swaps in the
        // span built with false.
        resendView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    final void disableResend() {
        Logger2.debug("disableResend()");
        resendMessage.clearSpans();
        resendMessage.setSpan(disabledSpan, resendPrefix.length(), resendPrefix.length() + resendLink.length(), 18);
        resendView.setText(resendMessage, TextView.BufferType.SPANNABLE);
    }

    private void resendSms() {
        showDialogOnUiThread(100);
        PhoneEngine phoneEngine = PhoneEngine.getInstance();
        AccountService accountApi = phoneEngine.getAccountService();
        accountApi.sendSms(SmsType.SMS, phoneNumber);
    }

    private void resendUpVerify() {
        showDialogOnUiThread(100);
        PhoneEngine phoneEngine = PhoneEngine.getInstance();
        AccountService accountApi = phoneEngine.getAccountService();
        // ProvisionActivity sets this extra to UP_SMS or UP_MMS, so the resend uses the same type
        // chosen there.
        accountApi.sendSms((SmsType) getIntent().getSerializableExtra("upVerifyType"), phoneNumber);
    }

    @Override
    public void onSmsError(SmsType type, SmsError error) {
        super.onSmsError(type, error);
        Logger2.info("onVerifyCodeFailed(), type = " + type + ", error = " + error);
    }

    @Override
    public void onSmsSent(SmsType type, String code, String deliverTo) {
        Logger2.info("onVerifyCodeReady(), type = " + type + ", target address = " + deliverTo);

        // The progress dialog is removed for every type, before the type is checked.
        runOnUiThread(new RemoveDialogRunnable(this));

        if (type == SmsType.SMS) {
        	runOnUiThread(new RetryVerifyRunnable(this));
        } else {
            super.onSmsSent(type, code, deliverTo);
        }
    }

    @Override
    public void onAccountResult(Account account, AccountResult result) {
        Logger2.info("onAccountUpdated(), account = " + account + ", result = " + result);

        // The timeout dialog is posted unless the activity is finishing.
        if (result == AccountResult.CREATE_VERIFICATION_TIMEOUT) {
            // No timeout dialog is posted once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new TimeoutDialogRunnable(this));
        } else {
            super.onAccountResult(account, result);
        }

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ProvisionActivity.class);
        // Passes the raw typed number back so ProvisionActivity can refill its editor.
        intent.putExtra("number", getIntent().getStringExtra("number"));

        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped row in R.array.nocode_item_list; rows past index 1 do
        // nothing.
        switch (which) {
            case 0:
                resendSms();
                break;
            case 1:
                resendUpVerify();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        // requestWindowFeature has to run before setContentView.
        requestWindowFeature(1);
        setContentView(R.layout.activity_smsverify);

        // getExtras() is dereferenced directly, so this screen must be started with extras.
        phoneNumber = getIntent().getExtras().getString("accountName");
        TextView smsTitle = (TextView) this.findViewById(R.id.titlebar_title);
        smsTitle.setText(getString(R.string.prov_hitalk_setup));
        codeInput = (EditText) this.findViewById(R.id.smsverify_code_input);
        codeInput.setOnEditorActionListener(new SmsVerifyEditorListener(this));
        codeInput.addTextChangedListener(new ContinueButtonWatcher(this));

        resendView = (TextView) this.findViewById(R.id.smsverify_resend);
        // Both spans are built once and reused; only the boolean flag and the color differ.
        resendSpan = new DialogClickableSpan(this, Color.parseColor("#85BA3A"), true);
        disabledSpan = new DialogClickableSpan(this, Color.parseColor("#4D4D4D"), false);
        startCountDown();

        continueButton = (TextView) findViewById(R.id.smsverify_continue_button);
        continueButton.setOnClickListener(new VerifyClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int i) {
        switch (i) {
            default:
                return super.onCreateDialog(i);
            case 0:
                // The list dialog uses this activity as its click listener, which routes each tap
                // to onClick above.
                return new AlertDialog.Builder(this).setItems(R.array.nocode_item_list, this).create();
        }
    }

}
