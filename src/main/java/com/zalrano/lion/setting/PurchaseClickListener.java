/*
 * Starts a credit purchase from the Settings screen. It first logs GetCredits_PurchaseBtn_Clicked
 * with From set to Settings. It then either shows CreditsPurchaseDialog when the payment channel
 * is GOOGLE, or starts a purchase through VirtualCurrencyImpl with the fragment's
 * purchaseController as the callback.
 */
package com.zalrano.lion.setting;

import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.VirtualCurrencyImpl;
import com.tormerio.virtualcurrency.billing.PaymentChannel;

import java.util.HashMap;

class PurchaseClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    PurchaseClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("From", "Settings");
        Analytics.getInstance().logEventWithParams("GetCredits_PurchaseBtn_Clicked", data);
        // getFortumoManager returns the active PaymentChannel. Only GOOGLE takes the dialog path;
        // every other channel takes the else branch.
        if (VirtualCurrencyImpl.peekInstance().getFortumoManager() == PaymentChannel.GOOGLE) {
            new CreditsPurchaseDialog(fragment.getActivity()).showPurchaseDialog();
        } else {
            // Debug builds use separate purchase credentials
            String productId;
            String offerId;
            if (Logger2.isDebug()) {
                productId = "YOUR_DEBUG_PRODUCT_ID";
            } else {
                productId = "YOUR_PRODUCT_ID";
            }
            if (Logger2.isDebug()) {
                offerId = "YOUR_DEBUG_OFFER_ID";
            } else {
                offerId = "YOUR_OFFER_ID";
            }
            VirtualCurrencyImpl.peekInstance().purchase(productId, offerId, true, fragment.getString(R.string.fortumo_purchase_dialog_title), fragment.getString(R.string.fortumo_purchase_dialog_productname), fragment.purchaseController);
            // The button is disabled so a second tap cannot start another purchase;
            // SettingsFragment.onPause enables it again.
            this.fragment.purchaseCreditsView.setEnabled(false);
        }
    }
}
