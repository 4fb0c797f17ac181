/*
 * Shared base screen for phone-number verification. It registers itself with the account service
 * as an SMS listener from onCreate until onDestroy, receives verification, SMS and account-binding
 * callbacks, and hands each one to a small runnable posted to the UI thread. Dialogs are addressed
 * by integer ids: onCreateDialog builds them and the onPrepareDialog overloads fill them in, with
 * 100 as the shared progress spinner. When the device cannot send the requested message, it
 * switches to UpVerifyActivity; if the screen is not resumed at that moment, the launch is parked
 * and fired from onStart. On completion it starts contact sync and routes to the main screen or
 * the first-call screen.
 */
package com.zalrano.lion.prov;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hitalkphone.hitalk.R;
import com.tormerio.app.BaseActivity;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.call.FirstCallActivity;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.contacts.ContactSyncManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;

public class BaseVerifyActivity extends BaseActivity
        implements VerifyResultListener, SmsListener{
    /**
     * Number under verification; read by startUpVerify as the account name, by the wrong-number
     * dialog 107 and by VerifyResultRunnable when binding the account.
     */
    protected String phoneNumber;
    /**
     * True between onResume and onPause; startUpVerify checks it to choose between launching now
     * and deferring to onStart.
     */
    boolean resumed;
    /**
     * When set, the next onStart calls finishToNextScreen.
     */
    boolean firstCallPending;
    /**
     * UpVerifyActivity launch intent held back while this screen was not resumed; onStart starts
     * it and finishes this activity.
     */
    private Intent pendingIntent;
    BroadcastReceiver sentReceiver;

    /**
     * Sends verifyCode as a text from this device with progress dialog 100 up; the send outcome
     * arrives as an "SMS_SENT" broadcast handled by SmsResultReceiver, which is given the code.
     */
    void sendSms(String phoneNumber, String verifyCode) {
        Logger2.debug((new StringBuilder("phoneNumber:")).append(phoneNumber).toString());
        // Request code 0 and no flags, so every call matches the same broadcast PendingIntent for
        // the "SMS_SENT" action.
        PendingIntent pendingintent = PendingIntent.getBroadcast(this, 0, new Intent("SMS_SENT"), 0);
        Logger2.debugWithTag("SMS Service", "SMS SEND CALLED");
        sentReceiver = new SmsResultReceiver(this, verifyCode);
        // Registered before sendTextMessage so a receiver exists when the result broadcast
        // arrives; each call creates and registers a new receiver.
        registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
        SmsManager smsmanager = SmsManager.getDefault();
        showDialog(100);
        smsmanager.sendTextMessage(phoneNumber, null, verifyCode, pendingintent, null);
    }

    /**
     * Order: turn off currency auto-restore, start a full contact sync, clear the
     * first_account_created flag, then open the next screen and finish. already_test_call picks
     * MainActivity, otherwise FirstCallActivity.
     */
    public void finishToNextScreen() {
        CurrencyManager.peekInstance().setAutoRestore(false);
        ContactSyncManager.getInstance(this, PhoneEngine.getInstance().getAccountService()).startFullSync();
        SharedPreferences preferences = getSharedPreferences(getPackageName(), 0);
        SharedPreferences.Editor editor;
        // Writes only when the flag is currently true, so no commit happens otherwise.
        if (preferences.getBoolean("first_account_created", false)) {
            editor = preferences.edit();
            editor.putBoolean("first_account_created", false);
            editor.commit();
        }
        if (preferences.getBoolean("already_test_call", false)) {
            Intent intent = new Intent(this, MainActivity.class);
            // Android's clear-top and new-task flags, so MainActivity comes to the front with the
            // activities above it in its task removed.
            intent.addFlags(0x4000000);
            intent.addFlags(0x10000000);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, FirstCallActivity.class));
        }
        finish();
    }

    /**
     * Callable from any thread; does nothing once the activity is finishing, so no dialog is
     * posted to a closing window.
     */
    public void showDialogOnUiThread(final int dialogId) {
        if (!isFinishing()) {
            runOnUiThread(new ShowDialogTask(this, dialogId));
        }
    }

    /**
     * The bundle reaches onPrepareDialog(int, Dialog, Bundle), where dialogs 105 and 106 read
     * targetAddr and verifyCode from it.
     */
    public void showDialogWithBundle(final int dialogId, final Bundle dialogBundle) {
        if (!isFinishing()) {
            runOnUiThread(new ShowDialogWithArgsTask(this, dialogId, dialogBundle));
        }
    }

    @Override
    public void onVerifyResult(VerifyResult verifyResult, String verifyCode) {
        runOnUiThread(new VerifyResultRunnable(this, verifyResult, verifyCode));
    }

    @Override
    public void onSmsError(SmsType smsType, SmsError smsError) {
        Logger2.debug((new StringBuilder("onVerifyCodeFailed(), type = ")).append(smsType).append(", error = ").append(smsError).toString());
        runOnUiThread(new VerifyErrorRunnable(this, smsError));

    }

    @Override
    public void onSmsSent(SmsType smsType, String verifyCode, String s1) {
        TelephonyManager telephonymanager;
        boolean simOK;
        boolean hasSystemFeature;

        telephonymanager = (TelephonyManager) getSystemService("phone");
        simOK = telephonymanager.getSimState() == 5;
        hasSystemFeature = getPackageManager().hasSystemFeature("android.hardware.telephony");
        Logger2.debug((new StringBuilder("isSimCardReady:")).append(simOK).append(",hasTelephonyfeature:").append(hasSystemFeature).toString());
        // Without a ready SIM card the message cannot be sent from this device.
        if (!simOK || !hasSystemFeature) {
            startUpVerify(phoneNumber, smsType, verifyCode, s1);
        } else {
            // UP_MMS gets dialog 106, whose send button uses VerifyClickListener2; every other
            // type gets 105, whose send button uses ConfirmClickListener.
            if (smsType == SmsType.UP_MMS) {
                Bundle bundle = new Bundle();
                bundle.putString("targetAddr", s1);
                bundle.putString("verifyCode", verifyCode);
                showDialogWithBundle(106, bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("targetAddr", s1);
                bundle.putString("verifyCode", verifyCode);
                showDialogWithBundle(105, bundle);
            }
        }
    }

    @Override
    public void onAccountResult(Account account, AccountResult accountResult) {
        Logger2.debug((new StringBuilder("onAccountUpdated(")).append(accountResult).append(")").toString());
        runOnUiThread(new BindResultTask(this, accountResult));
    }

    @Override
    public void onSmsFetched(ArrayList arraylist, boolean flag) {

    }


    /**
     * Dismisses progress dialog 100 and builds the UpVerifyActivity intent. UpVerifyClickListener
     * later reads accountName, verify_code and upVerifyType from it, and previous_activity holds
     * this concrete class's simple name.
     */
    protected void startUpVerify(String s, SmsType smsType, String verifyCode, String s2) {
        removeDialog(100);
        Intent intent = new Intent(this, UpVerifyActivity.class);
        intent.putExtra("accountName", s);
        intent.putExtra("verify_code", verifyCode);
        intent.putExtra("target_address", s2);
        intent.putExtra("previous_activity", getClass().getSimpleName());
        Logger2.debug((new StringBuilder("up verify pre activity:")).append(getClass().getSimpleName()).toString());
        intent.putExtra("upVerifyType", smsType);
        // The number extra is added only when a subclass overrides getNumber to return non-null.
        if (getNumber() != null) {
            intent.putExtra("number", getNumber());
        }
        if (resumed) {
            startActivity(intent);
            // Compared by simple name, so only a subclass named ProvisionActivity finishes itself
            // after the launch; other subclasses stay in the back stack.
            if (getClass().getSimpleName().equals(ProvisionActivity.class.getSimpleName())) {
                finish();
            }
        } else {
            // Deferred because the screen is in the background; onStart launches it and finishes
            // this activity.
            pendingIntent = intent;
        }

    }

    /**
     * Hook for subclasses; the base returns null, so startUpVerify adds no number extra.
     */
    protected String getNumber() {
        return null;
    }


    protected void onCreate(final Bundle savedInstanceState) {
        // The listener is added before super.onCreate and removed in onDestroy, so callbacks can
        // arrive for the whole lifetime of the activity.
        PhoneEngine.getInstance().getAccountService().addSmsListener(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called once per id until removeDialog; unknown ids yield null. 100 is a non-cancelable
     * progress spinner, 102 no network, 103 wrong code, 104 timeout, 107 wrong number; 105 and 106
     * are bare styled dialogs.
     */
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog=null;
        switch (dialogId){
            case 100:
                ProgressDialog progressdialog = new ProgressDialog(this);
                dialog = progressdialog;
                progressdialog.setMessage(getString(R.string.prov_progress_hint));
                progressdialog.setCancelable(false);
                progressdialog.setCanceledOnTouchOutside(false);
                progressdialog.setOnKeyListener(new SearchKeyListener(this));
                break;

            case 103:
                dialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.verify_wrong_code_title).setMessage(R.string.verify_wrong_code_message).setPositiveButton(R.string.ok, null).create();
                break;

            case 104:
                dialog = (new android.app.AlertDialog.Builder(this)).setMessage(R.string.verify_verification_timeout).setPositiveButton(R.string.ok, null).create();
                break;
            case 107:
                // The message starts empty because onPrepareDialog fills in the number each time
                // 107 is shown.
                dialog = (new android.app.AlertDialog.Builder(this)).setTitle(R.string.verif_wrong_number_title).setMessage("").setPositiveButton(R.string.ok, null).create();
                break;
            case 102:
                dialog = (new android.app.AlertDialog.Builder(this)).setMessage(R.string.prov_no_network).setPositiveButton(R.string.ok, null).create();
                break;
            case 105:
            case 106:
                // No content yet; onPrepareDialog inflates alert_up_verify into it on each show.
                dialog = new Dialog(this, R.style.UpVerificationConfirmDialog);
                break;
        }


        return dialog;
    }

    @Override
    protected void onDestroy() {
        PhoneEngine.getInstance().getAccountService().removeSmsListener(this);
        super.onDestroy();
    }

    protected void onPause() {
        // Makes startUpVerify defer its launch while the screen is in the background.
        resumed = false;
        super.onPause();
    }

    protected void onPrepareDialog(int dialogId, Dialog dialog, final Bundle dialogBundle) {
        View view;

        // Passing null to super routes to the two-argument overload below, which is where dialog
        // 107 is filled in.
        super.onPrepareDialog(dialogId, dialog, null);
        switch (dialogId){

            case 105:
                // The layout is inflated on every show, so each show gets new listeners holding
                // the current bundle.
                view = LayoutInflater.from(this).inflate(R.layout.alert_up_verify, null);
                dialog.setContentView(view);
                TextView textview = (TextView) view.findViewById(R.id.alert_up_verify_cancel);
                textview.setOnClickListener(new CancelClickListener(this,dialog));
                TextView textview1 = (TextView) view.findViewById(R.id.alert_up_verify_send);
                textview1.setOnClickListener(new ConfirmClickListener(this,dialogBundle,dialog));
                break;

            case 106:

                view = LayoutInflater.from(this).inflate(R.layout.alert_up_verify, null);
                dialog.setContentView(view);
                TextView textview2 = (TextView) view.findViewById(R.id.alert_up_verify_cancel);
                // Dialog 106 differs from 105 only in its listeners: DismissClickListener on
                // cancel and VerifyClickListener2 on send.
                textview2.setOnClickListener(new DismissClickListener(this,dialog));
                TextView textview3 = (TextView) view.findViewById(R.id.alert_up_verify_send);
                textview3.setOnClickListener(new VerifyClickListener2(this,dialogBundle,dialog));
                break;
        }


    }

    /**
     * Only dialog 107 is handled. The number is parsed against
     * PhoneNumberUtils.getRegionCountry(); the raw number fills the first placeholder and its
     * international form the second.
     */
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        Phonenumber.PhoneNumber parsedNumber;
        Object obj;
        String region;
        String formatedNumber;

        switch (dialogId){

            default:
                return;

            case 107:
                parsedNumber = null;
                try {
                    region = PhoneNumberUtils.getRegionCountry();
                    parsedNumber = PhoneNumberUtil.getInstance().parse(phoneNumber, region);
                } catch (NumberParseException e) {
                    // A parse failure leaves parsedNumber null, and the raw number is then used
                    // for both placeholders.
                    e.printStackTrace();
                }
                obj = (AlertDialog) dialog;
                formatedNumber = parsedNumber != null ? PhoneNumberUtil.getInstance().format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL) : phoneNumber;
                ((AlertDialog) (obj)).setMessage(getString(R.string.verif_wrong_number_body, new Object[]{phoneNumber, formatedNumber}));
                break;
        }

    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onStart() {
        if (firstCallPending){
            Logger2.info((new StringBuilder("start first call from")).append(getClass()).toString());
            finishToNextScreen();
        }
        if (pendingIntent != null) {
            startActivity(pendingIntent);
            finish();

        }
        // If the MMS check is still running when the screen returns, the spinner is shown again
        // and scheduleTimeout is called again.
        if(MmsVerifier.getInstance().isRunning()){
            showDialog(100);
            MmsVerifier.getInstance().scheduleTimeout();
        }
        super.onStart();
    }

}
