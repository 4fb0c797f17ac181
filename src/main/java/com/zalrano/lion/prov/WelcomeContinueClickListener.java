/*
 * Continue handler on WelcomeActivity. With a valid SIM number it starts account verification in
 * place; otherwise it hands off to ProvisionActivity. In either case the click is logged to
 * analytics.
 */
package com.zalrano.lion.prov;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tormerio.analytics.Analytics;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.util.PhoneNumberUtils;

class WelcomeContinueClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeContinueClickListener(WelcomeActivity welcomeActivity) {
        super();
        activity = welcomeActivity;
    }

    public void onClick(View view) {

        // The SIM number must be non-empty and pass isValidNumber; it is normalized and written
        // back to the activity before verifyAccount receives it.
        if (!TextUtils.isEmpty(activity.simNumber) && PhoneNumberUtils.isValidNumber(activity.simNumber)) {
            activity.verifyInProgress = false;
            // Removing dialog 100 first makes showDialog build a new progress dialog instead of
            // reusing an old one.
            activity.removeDialog(100);
            activity.showDialogOnUiThread(100);
            activity.simNumber = PhoneNumberUtils.normalizeNumber(activity.simNumber);
            activity.accountApi.verifyAccount(AddressType.TEL, activity.simNumber, true);
            // Message 1 after 10000 ms acts as a watchdog; WelcomeHandler then sets
            // verifyInProgress, drops the spinner and shows dialog 102.
            Message message = activity.handler.obtainMessage();
            message.what = 1;
            activity.handler.sendMessageDelayed(message, 10000);
        } else {
            Intent intent = new Intent(activity, ProvisionActivity.class);
            // setFlags replaces any existing flags with clear-top, and single-top is then added.
            intent.setFlags(0x4000000);
            intent.addFlags(0x20000000);
            activity.startActivity(intent);
            activity.finish();
        }

        Analytics.getInstance().logEvent("Setup_WelcomePageContinue_Clicked");
    }

}
