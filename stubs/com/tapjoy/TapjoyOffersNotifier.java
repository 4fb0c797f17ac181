// Stand-in for the Tapjoy SDK's offer-wall callback interface.
package com.tapjoy;

public interface TapjoyOffersNotifier {
    void getOffersResponse();

    void getOffersResponseFailed(String error);
}
