package com.tormerio.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tormerio.log.Logger2;

/**
 * Opens app pages in a market app. A market is named by its package (e.g.
 * "com.android.vending"); with no market named, any app that handles market:// links does.
 */
public class MarketHelper {
    private static final MarketHelper instance = new MarketHelper();

    public static MarketHelper getInstance() {
        return instance;
    }

    private MarketHelper() {
    }

    /** True when no market is named or the named market app is installed. */
    public boolean isMarketAvailable(Context context, String marketPackage) {
        if (TextUtils.isEmpty(marketPackage)) {
            return true;
        }
        try {
            context.getPackageManager().getPackageInfo(marketPackage, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The market page of appPackage, in marketPackage when it is given and installed. */
    public void openMarketPage(Context context, String marketPackage, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        if (!TextUtils.isEmpty(marketPackage) && isMarketAvailable(context, marketPackage)) {
            intent.setPackage(marketPackage);
        }
        start(context, intent);
    }

    /** The market page of this app, where the user rates it. */
    public void openRatePage(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger2.error("no market app for " + intent.getData());
        }
    }
}
