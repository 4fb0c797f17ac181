package com.tormerio.utils;

import android.content.Context;

import com.tormerio.util.ConfigReader;
import com.tormerio.util.PlistReader;

/**
 * The market of this build, from the market.plist asset: "Market" is the market the build is
 * published to, "MarketGroups" maps a market name to its group. The current market is the
 * installer package that installed the app, or the build's market when the installer is unknown.
 */
public class MarketInfo {
    private static MarketInfo instance = new MarketInfo(null, null);
    private final PlistReader plist;
    private final Context context;

    private MarketInfo(Context context, PlistReader plist) {
        this.context = context;
        this.plist = plist;
    }

    public static void init(Context context, String plistName) {
        instance = new MarketInfo(context, PlistReader.load(context, plistName));
    }

    public static MarketInfo getInstance() {
        return instance;
    }

    public String getMarket() {
        return plist == null ? null : plist.getMarketName();
    }

    public String getCurrentMarket() {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            // not installed through a market
        }
        return installer != null ? installer : getMarket();
    }

    /** The market's group, or the market itself when it has none. */
    public String getMarketGroup(String market) {
        if (plist == null || market == null) {
            return market;
        }
        return ConfigReader.getString(plist.getData(), market, "MarketGroups", market);
    }
}
