/*
 * SMS failure reasons passed to SmsListener.onSmsError.
 */
package com.belrino.tiger.api;

public enum SmsError {
    NETWORK_ERROR,
    TOO_OFTEN,
    FAILED;

    private SmsError() {
    }
}
