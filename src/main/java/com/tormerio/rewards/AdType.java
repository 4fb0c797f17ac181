/*
 * Names the two kinds of reward ad. Each label forms part of analytics event names and is the
 * config key under which that type's vendor settings are read.
 */
package com.tormerio.rewards;

import java.util.HashMap;

public enum AdType {

    OFFER_WALL("OfferWall"),
    VIDEO("Video"),
    ;

    /**
     * Built once in the static block from values(), mapping each label to its constant.
     */
    private static final HashMap<String, AdType> BY_LABEL = new HashMap<String, AdType>();

    static {
        for (AdType t : values()) {
            BY_LABEL.put(t.getLabel(), t);
        }
    }

    private String label;

    private AdType(String l) {
        this.label = l;
    }

    public String getLabel() {
        return this.label;
    }
}
