/*
 * Enum of four call levels; UNKNOWN_LEVEL is the first constant.
 */
package com.belrino.tiger.api;

public enum CallLevel {
    UNKNOWN_LEVEL,

    GTALK_CALL_MSG,

    GTALK_AND_GVOICE_CALL,

    GTALK_AND_GVOICE_CALL_MSG
}
