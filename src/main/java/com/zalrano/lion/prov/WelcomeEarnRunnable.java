/*
 * Records the user as EarnPreferUser when the currency balance is above zero, then runs the
 * paying-type check either way.
 */
package com.zalrano.lion.prov;

import com.tormerio.virtualcurrency.PayingTypeStore;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PayingUserType;

class WelcomeEarnRunnable implements Runnable {
    final WelcomeActivity activity;

    WelcomeEarnRunnable(WelcomeActivity welcomeActivity) {
        super();
        activity = welcomeActivity;
    }

    public void run() {
        PayingTypeStore payingtypestore = new PayingTypeStore(activity);
        // A zero or negative balance skips only the recording; checkPayingType still runs.
        if (CurrencyManager.peekInstance().getBalance() > 0.0F) {
            payingtypestore.recordPayingType(PayingUserType.EarnPreferUser);
        }
        payingtypestore.checkPayingType();
    }
}
