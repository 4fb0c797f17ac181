package com.tormerio.utils;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Iterator;

/** JSON payloads as Bundles. */
public class JsonUtils {

    /**
     * Each member becomes a String extra, as a push message's data does: scalars as their text,
     * objects and arrays as their JSON text (e.g. "aps"). Null members are left out.
     */
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator keys = json.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }
}
