/*
 * Receives the outcome of a receipt verification: balance data or failure details.
 */
package com.tormerio.iap.verify;

public interface VerifierCallback {
    void onSuccess(String uid, String value, int statusCode);

    void onFailure(int responseCode, String errorMsg);
}
