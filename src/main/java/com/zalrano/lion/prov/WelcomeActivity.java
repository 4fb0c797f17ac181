/*
 * Provides the first setup screen. onCreate gets the account service, logs a page-view event, and
 * records two analytics flags. The flags are whether a SIM is present and whether a valid line
 * number was read from it. onAccountResult dismisses dialog 100 and branches on the result. On
 * success it moves to the next screen and posts WelcomeEarnRunnable two seconds later. On failure
 * it posts ShowNoNetworkRunnable unless verifyInProgress is set. The SmsListener callbacks are
 * empty.
 */
package com.zalrano.lion.prov;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.analytics.Analytics;
import com.belrino.tiger.api.Account;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsListener;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class WelcomeActivity extends BaseVerifyActivity implements SmsListener {
    AccountService accountApi;
    @SuppressLint("HandlerLeak")
    Handler handler = new WelcomeHandler(this);
    String simNumber;
    /**
     * Switches onAccountResult between its verifying and non-verifying branches.
     */
    boolean verifyInProgress = false;
    private HashMap analyticsParams;

    private void postNextStep() {
        handler.post(new ShowNoNetworkRunnable(this));
    }

    @Override
    public void onAccountResult(Account account, AccountResult result) {
        if (!verifyInProgress) {
            // Pending handler messages with what equal to 1 are removed only outside verification.
            handler.removeMessages(1);
        }

        removeDialog(100);

        switch (result) {
        case CREATE_SUCCESS:
            if (verifyInProgress) {
                // Dialog 102 is removed only during verification; dialog 100 is always removed
                // first.
                removeDialog(102);
            }
            finishToNextScreen();
            handler.postDelayed(new WelcomeEarnRunnable(this), 2000);
            break;

        case CREATE_ACCOUNT_ALREADY_USED:
            // An already-used account gets no further handling beyond dismissing dialog 100.
            break;

        case CREATE_FAILED:
        // Every result other than success and already-used ends here.
        default:
            if (!verifyInProgress) {
                postNextStep();
            }
            break;
        }

    }

    @Override
    public void onSmsError(SmsType type, SmsError error) {
    }

    @Override
    public void onSmsSent(SmsType type, String code, String deliverTo) {
    }

    @Override
    public void onSmsFetched(ArrayList authTypes, boolean isExisted) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        accountApi = PhoneEngine.getInstance().getAccountService();
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        requestWindowFeature(1);
        Analytics.getInstance().logEvent("Setup_WelcomePage_Viewed");
        setContentView(R.layout.activity_welcome);

        TextView continueButton = (TextView) this.findViewById(R.id.titlebar_title);
        continueButton.setText(R.string.welcome_get_started);
        TextView nextButton = (TextView) findViewById(R.id.welcome_continue_button);
        analyticsParams = new HashMap();

        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        // Only SIM_STATE_ABSENT gives NO; every other state, including unknown, counts as a SIM
        // being present.
        if (TelephonyManager.SIM_STATE_ABSENT == simState) {
            analyticsParams.put("IsSimCardExist", "NO");
        } else {
            analyticsParams.put("IsSimCardExist", "YES");
        }

        // The line number is read only when the SIM is ready; otherwise simNumber stays null.
        if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
            simNumber = tm.getLine1Number();
        }
        Logger2.info("onCreate(), sim number = " + simNumber);

        // Both an empty number and one that fails PhoneNumberUtils.isValidNumber count as not
        // discovered, so a SIM that is not ready gives NO.
        if (TextUtils.isEmpty(simNumber) || !PhoneNumberUtils.isValidNumber(simNumber)) {
            analyticsParams.put("PhoneNumberDiscovered", "NO");
        } else {
            analyticsParams.put("PhoneNumberDiscovered", "YES");
        }
        Analytics.getInstance().logEventWithParams("Setup_SimCard_Exist", analyticsParams);
        nextButton.setOnClickListener(new WelcomeContinueClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
