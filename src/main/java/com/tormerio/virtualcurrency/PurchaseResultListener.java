/*
 * Receives results from both payment channels for one PurchaseManager. A successful result whose
 * account matches the manager's userId sets the shared balance from the server value, then records
 * an IAP-preferring payment and re-evaluates the paying type. If the result's identifier matches
 * the pending request and a callback is waiting, the callback is invoked and the pending state is
 * cleared. The listener then removes itself from the store service.
 */
package com.tormerio.virtualcurrency;

import com.tormerio.iap.purchase.PurchaseInfo;
import com.tormerio.iap.purchase.PurchaseListener;
import com.tormerio.iap.purchase.PurchaseResult;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PayingUserType;
import com.tormerio.virtualcurrency.api.PaymentCallback;
import com.tormerio.virtualcurrency.billing.PaymentStats;

class PurchaseResultListener implements PurchaseListener {
    final PurchaseManager manager;

    PurchaseResultListener(PurchaseManager manager) {this.manager = manager;}

    @Override
    public void onResult(PurchaseResult ret, PurchaseInfo completePurchaseInfo) {
        if (ret.isSuccess2()) {
            Logger2.debug("IAP Success - User: " + completePurchaseInfo.getAccountId() + "id :" + manager.pendingRequestId + " server return balance:" + completePurchaseInfo.getBalance());
        } else {
            Logger2.debug("IAP failed " + ret.getResultCode() + " desc" + manager.describeError(ret));
        }
        if (ret.isSuccess2() && completePurchaseInfo != null && completePurchaseInfo.getAccountId() != null && completePurchaseInfo.getAccountId().equals(manager.userId)) {
            // The balance arrives as a string and is parsed as a float, and the current
            // CurrencyManager instance is cast to VirtualCurrencyImpl to set it.
            float balanceFromServer = Float.parseFloat(completePurchaseInfo.getBalance());
            VirtualCurrencyImpl virtualCurrency = (VirtualCurrencyImpl) CurrencyManager.peekInstance();
            virtualCurrency.setBalance(balanceFromServer);
            PayingTypeStore payingTypeStore = new PayingTypeStore(manager.context);
            // The payment is recorded before the check runs, so it counts toward the paying-type
            // window.
            payingTypeStore.recordPayingType(PayingUserType.IapPreferUser);
            payingTypeStore.checkPayingType();
        }

        // only return a callback if we are waiting for it
        if (ret.getIdentifier() == manager.pendingRequestId && manager.callback != null) {
            if (ret.isSuccess2()) {
                PaymentCallback cb = manager.callback;
                cb.onFailure(0, manager.pendingProductId);
                // The price for stats is found by matching the pending product id against this
                // fixed list. For example, the 500credits id gives "500.0", and an unlisted id
                // leaves price null.
                String[] productIds = new String[] { "com.hitalkphone.hitalk.pid.accountrefill.100credits",
                        "com.hitalkphone.hitalk.pid.accountrefill.500credits",
                        "com.hitalkphone.hitalk.pid.accountrefill.1000credits",
                        "com.hitalkphone.hitalk.pid.accountrefill.2500credits",
                        "com.hitalkphone.hitalk.pid.accountrefill.5000credits" };
                float[] prices = new float[] { 100, 500, 1000, 2500, 5000 };

                String price = null;
                for (int i = 0; i < productIds.length; i++) {
                    if (productIds[i].equals(manager.pendingProductId)) {
                        price = String.valueOf(prices[i]);
                    }
                }
                PaymentStats.logGoogleSucceed(price, manager.userId);
            } else {
                PaymentCallback cb = manager.callback;
                cb.onFailure(ret.getResultCode(), manager.pendingProductId);
            }
            // Clearing the pending state means a repeated result with the same identifier does not
            // reach the callback twice.
            manager.pendingRequestId = -1;
            manager.callback = null;
            manager.pendingProductId = null;
        }
        manager.billingHelper.removeListener(manager.purchaseListener);
    }
}
