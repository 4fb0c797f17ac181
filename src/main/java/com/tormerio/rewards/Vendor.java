/*
 * Lists the vendors a vendor config entry can name, each with the exact name used there. fromName
 * maps that name back to its constant.
 */
package com.tormerio.rewards;

import java.util.HashMap;

public enum Vendor {
    UNKNOWN("Unknown"),
    SUPER_SONIC("Supersonic"),
    FLURRY("Flurry"),
    TAPJOY("Tapjoy"),
    OBRORIO("Obrorio"),
    SPONSORPAY("Sponsorpay"),;

    private static final HashMap<String, Vendor> BY_NAME = new HashMap<String, Vendor>();

    static {
        for (Vendor v : values()) {
            BY_NAME.put(v.getName(), v);
        }
    }

    private String name;

    private Vendor(String n) {
        this.name = n;
    }

    /**
     * Names must match exactly, case included. Any name no constant carries yields null rather
     * than UNKNOWN.
     */
    public static Vendor fromName(String name) {
        return BY_NAME.get(name);
    }

    public String getName() {
        return this.name;
    }

}
