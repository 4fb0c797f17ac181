package com.tormerio.iap.purchase;

import android.content.Context;

import com.tormerio.iap.googleplay.GooglePlayPurchaseService;

/**
 * A factory class for API of IAP
 */
public class IapServiceFactory {
    private static PurchaseService sIapService;

    /**
     * Get the implement of PurchaseService
     *
     * @param context represent the context of caller
     * @param storeType indicate which store is selected
     * @return API of IAP service
     */
    public static PurchaseService getService(Context context, StoreType storeType) {
        // Any store other than GOOGLE falls through the switch and returns null.
        PurchaseService service = null;
        switch (storeType) {
            case GOOGLE:
                // The check is repeated under the class lock so only one service is built per
                // process; later calls reuse it and ignore their context.
                if (sIapService == null) {
                    synchronized (IapServiceFactory.class) {
                        if (sIapService == null) {
                            sIapService = new GooglePlayPurchaseService(context);
                        }
                    }
                }
                service = sIapService;
                break;
        }
        return service;
    }
}
