/*
 * Wraps one Google Play purchase. The constructor parses the purchase JSON into the base class
 * fields (order, product, time, account) and the local fields. It also keeps the raw JSON string
 * and the signature exactly as given. The getters then only return those values, and nothing here
 * changes them after construction.
 */
package com.tormerio.iap.googleplay;

import com.tormerio.iap.purchase.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo extends com.tormerio.iap.purchase.PurchaseInfo {
    protected ItemType itemType;
    protected String packageName;
    protected int purchaseState;
    protected String purchaseToken;
    protected String purchaseData;
    protected String signature;

    public PurchaseInfo(ItemType itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.purchaseData = purchaseData;
        // Malformed JSON throws JSONException out of the constructor. Missing keys fall back to an
        // empty string from optString, or 0 from optLong or optInt.
        JSONObject o = new JSONObject(this.purchaseData);
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.productId = o.optString("productId");
        this.createTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        // developerPayload is stored as the base class accountId.
        this.accountId = o.optString("developerPayload");
        // Prefers the "token" key and falls back to "purchaseToken". If neither key exists, the
        // result is an empty string.
        this.purchaseToken = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
        this.storeType = StoreType.GOOGLE;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getProductId2() {
        return productId;
    }

    public String getToken() {
        return purchaseToken;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + purchaseData;
    }
}
