/*
 * Outcome categories stored in ResultInfo.result next to its numeric code.
 */
package com.belrino.tiger.xmpp;

enum CallResultCode {
    SUCCESS,
    FAILURE,
    TIME_OUT,
    SERVER_INTERNAL_ERROR, 
    DESTINATION_NOT_SUPPORT,
    SMS_LIMIT;
}
