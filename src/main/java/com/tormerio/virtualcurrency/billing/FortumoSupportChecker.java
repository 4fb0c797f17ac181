/*
 * Background task that checks whether the SIM operator appears in the Fortumo operator list and
 * pushes the answer into the owning PaymentChannelSelector. It runs on the selector's work thread,
 * posted by checkFortumoSupport, and writes straight into the selector's shared fields:
 * fortumoSupported, one of the two per-SIM-state caches, and the persisted preference. It then
 * reports the channel status to PaymentStats.
 */
package com.tormerio.virtualcurrency.billing;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tormerio.log.Logger2;

class FortumoSupportChecker implements Runnable {
    final PaymentChannelSelector selector;

    FortumoSupportChecker(PaymentChannelSelector paymentChannelSelector) {
        selector = paymentChannelSelector;
    }

    @Override
    public void run() {
        long time = System.currentTimeMillis();
        selector.fortumoSupported = selector.isOperatorSupported();
        Logger2.debug("isSupportedOperator = " + selector.fortumoSupported);
        TelephonyManager telephonyManager = (TelephonyManager) selector.context.getSystemService(Context.TELEPHONY_SERVICE);
        // The result goes only into the cache slot for the SIM state seen now, so a later
        // checkFortumoSupport in the same state reuses it instead of posting this task again.
        if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState()) {
            selector.simReadyState = selector.fortumoSupported ? SupportState.SUPPORT : SupportState.UNSUPPORT;
        } else {
            selector.simNotReadyState = selector.fortumoSupported ? SupportState.SUPPORT : SupportState.UNSUPPORT;
        }

        // Persisted so a newly built selector starts from this value while its own check runs.
        selector.prefs.edit().putBoolean("shared_pref_key_is_fortumo_available", selector.fortumoSupported).commit();

        PaymentStats.logChannelChecked(selector.isGoogleAvailable(), selector.googleReady, selector.fortumoSupported, selector.hasSubscriberId());

        Logger2.debug("checkFortumoSupport(), get suppport time = " + (System.currentTimeMillis() - time));
    }
}
