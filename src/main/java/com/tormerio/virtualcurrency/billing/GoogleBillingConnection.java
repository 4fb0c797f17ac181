/*
 * Service connection for the Play billing service, bound by
 * PaymentChannelSelector.checkGoogleSupport. On connect it asks whether in-app billing version 3
 * is supported for this package and records the answer in the selector's googleReady. On
 * disconnect it clears the flag and reports channel status.
 */
package com.tormerio.virtualcurrency.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.tormerio.log.Logger2;

class GoogleBillingConnection implements ServiceConnection {
    final PaymentChannelSelector selector;


    GoogleBillingConnection(PaymentChannelSelector instance) {
        selector = instance;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);

        try {
            int response = billingService.isBillingSupported(3, selector.context.getPackageName(), "inapp");
            // A response of 0 is the billing API's OK code, and any other code leaves Google not
            // ready; if the call throws, googleReady keeps its previous value.
            selector.googleReady = response == 0;
            Logger2.info("In-app billing version 3 supported for " + selector.context.getPackageName() + ", result = " + response);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger2.info("Billing service disconnected.");
        selector.googleReady = false;
        PaymentStats.logChannelChecked(selector.isGoogleAvailable(), selector.googleReady, selector.fortumoSupported, selector.hasSubscriberId());
    }
}
