package com.tormerio.iap.purchase;

import java.util.ArrayList;

/**
 * A interface for API of IAP service
 */
public interface PurchaseService {

    /**
     * Query status of particular order
     *
     * @param accountId used for distinguishing which user bought this product
     * @param orderId the id of particular order
     * @return purchase status
     */
    int queryStatus(String accountId, String orderId);

    /**
     * Add a listener for observing the result of IAP service
     *
     * @param listener represent the callback of observer
     */
    void addListener(PurchaseListener listener);

    /**
     * Remove a listener of caller
     *
     * @param listener represent the callback of observer
     */
    void removeListener(PurchaseListener listener);

    /**
     * Release all resources or reference owned by subclass
     */
    void release();

    /**
     * Start purchase for a particular product item with attachments which serve as additional parameters
     *
     * @param itemIds represent the products to purchase
     * @param accountId used for distinguishing which user bought this product
     * @param developerPayload offer by caller
     */
    void purchase(ArrayList<String> itemIds, String accountId, String developerPayload);
}
