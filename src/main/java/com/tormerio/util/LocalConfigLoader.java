package com.tormerio.util;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;

/**
 * The app's bundled local config (a plist asset, e.g. "config.ya"), loaded once per call of
 * load; ConfigManager reads it.
 */
public class LocalConfigLoader {
    private static final LocalConfigLoader instance = new LocalConfigLoader();
    private HashMap data;

    public static LocalConfigLoader getInstance() {
        return instance;
    }

    private LocalConfigLoader() {
    }

    /** Keeps the old data when the asset can't be read. */
    public void load(Context context, String name) {
        try {
            HashMap loaded = PlistParser.parse(StreamDecoder.decode(context.getAssets().open(name)));
            if (loaded != null) {
                data = loaded;
            }
        } catch (IOException e) {
            com.tormerio.log.Logger2.error("local config " + name + " not loaded", e);
        }
    }

    public HashMap getData() {
        return data;
    }
}
