package com.tormerio.iap.purchase;

/**
 * An enum class which describe the store type of products
 */
public enum StoreType {
    /**
     * Google Play.
     */
    GOOGLE("google");

    /**
     * Lowercase store name, for example "google" for GOOGLE.
     */
    public String storeName;
    StoreType(String storeName) {
        this.storeName = storeName;
    }
}
