/*
 * Google Play item kinds, each carrying its type string "inapp" or "subs".
 */
package com.tormerio.iap.googleplay;

public enum ItemType {
    ITEM_TYPE_INAPP("inapp"), ITEM_TYPE_SUBS("subs");

    public String typeName;

    ItemType(String typeName) {
        this.typeName = typeName;
    }
}
