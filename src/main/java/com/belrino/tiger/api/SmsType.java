/*
 * SMS kinds passed to bindAccount, sendSms and the SmsListener callbacks.
 */
package com.belrino.tiger.api;

public enum SmsType {
    SMS,
    UP_SMS,
    UP_MMS;

    private SmsType() {
    }
}
