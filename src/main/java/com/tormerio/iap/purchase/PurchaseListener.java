package com.tormerio.iap.purchase;

/**
 * A listener for observing the purchase result
 */
public interface PurchaseListener {
    /**
     * Receive the purchase result of IAB service
     * @param result result of IAB (success or fail)
     * @param inInfo purchase information followed by result
     */
    void onResult(PurchaseResult result, PurchaseInfo inInfo);
}
