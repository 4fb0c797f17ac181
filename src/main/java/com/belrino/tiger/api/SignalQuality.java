/*
 * Signal levels declared as POOR, WEAK, GOOD, so ordinal and compareTo follow that order.
 */
package com.belrino.tiger.api;

public enum SignalQuality {
    POOR,
    WEAK,
    GOOD;

    private SignalQuality() {
    }
}
