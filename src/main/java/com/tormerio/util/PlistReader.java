package com.tormerio.util;

import android.content.Context;

import com.tormerio.config.ConfigKeys;
import com.tormerio.log.Logger2;

import java.io.IOException;
import java.util.HashMap;

/**
 * A bundled plist asset read once, e.g. "market.plist", whose "Market" entry names the market
 * this build is published to.
 */
public class PlistReader {
    private final HashMap data;

    private PlistReader(HashMap data) {
        this.data = data != null ? data : new HashMap();
    }

    public static PlistReader load(Context context, String assetName) {
        HashMap data = null;
        try {
            data = PlistParser.parse(context.getAssets().open(assetName));
        } catch (IOException e) {
            Logger2.error(ConfigKeys.missingMarketPlistMessage);
        }
        return new PlistReader(data);
    }

    public HashMap getData() {
        return data;
    }

    public String getMarketName() {
        return ConfigReader.getString(data, "Market");
    }
}
