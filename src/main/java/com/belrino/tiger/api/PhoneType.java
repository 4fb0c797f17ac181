/*
 * Phone kinds, SIP and XMPP; CallManager keys presence state and listeners by these.
 */
package com.belrino.tiger.api;

public enum PhoneType {
    SIP_PHONE,
    XMPP_PHONE;

    private PhoneType() {
    }
}
