/*
 * Holds the details of one purchase: product, order, balance, store, account and creation time.
 * Only account and balance have setters, so the other fields are filled through their protected
 * access; toString prints the product, account and balance.
 */
package com.tormerio.iap.purchase;

public class PurchaseInfo {
    protected String productId;

    protected String orderId;

    protected String balance;

    protected StoreType storeType;

    protected String accountId;

    protected long createTime;

    public String getProductId() {
        return productId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getBalance() {
        return this.balance;
    }

    @Override
    public String toString() {
        return "HSPurchaseInfo" + " ProductID：" + productId + " AccountID:"
                + accountId + " Balance:" + balance;
    }
}
