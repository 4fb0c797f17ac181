/*
 * Receives a payment outcome: success, or failure with code and message.
 */
package com.tormerio.virtualcurrency.api;

public interface PaymentCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
