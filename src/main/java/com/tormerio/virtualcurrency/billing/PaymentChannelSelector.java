/*
 * Decides whether a purchase goes through Google in-app billing or Fortumo carrier billing. The
 * constructor starts a work thread, runs the first Fortumo check, records the SIM state, registers
 * SimStateReceiver and binds GoogleBillingConnection. Those helpers and FortumoSupportChecker
 * write back into the package-private fields here. getPaymentChannel then combines Google
 * availability, remote-config enablement and the cached Fortumo result. When both channels
 * qualify, it picks one by a remote-config strategy.
 */
package com.tormerio.virtualcurrency.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PaymentChannelSelector {
    Context context;
    private Runnable fortumoCheckTask = new FortumoSupportChecker(this);
    private ServiceConnection billingConnection =  new GoogleBillingConnection(this);
    private BroadcastReceiver simStateReceiver = new SimStateReceiver(this);

    /**
     * Set by GoogleBillingConnection when billing v3 answers OK; it also chooses between regular
     * and NoSetup Google config values.
     */
    boolean googleReady;
    /**
     * Current Fortumo answer, taken from a cache, from preferences or from a finished background
     * check.
     */
    boolean fortumoSupported;
    final SharedPreferences prefs;
    /**
     * Per-SIM-state caches of the operator check; they start as UNCHECK so the first check for
     * each state runs in the background.
     */
    SupportState simNotReadyState;
    SupportState simReadyState;
    int simState; // updated from broadcast receiver of sim state

    private Handler workHandler;
    private HandlerThread workThread;

    public PaymentChannelSelector(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

        simNotReadyState = SupportState.UNCHECK;
        simReadyState = SupportState.UNCHECK;

        if (workThread == null) {
            workThread = new HandlerThread("work thread for Check_fortumo");
        }
        // The thread must be started before getLooper, which the Handler needs, and the handler
        // must exist before checkFortumoSupport, which may post to it.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());

        checkFortumoSupport();

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Seeds the value SimStateReceiver compares against, so only real changes after this point
        // trigger a recheck.
        simState = telephonyManager.getSimState();
        context.registerReceiver(simStateReceiver, new IntentFilter("android.intent.action.SIM_STATE_CHANGED"));
        checkGoogleSupport();
    }

    /**
     * Runs on the work thread via FortumoSupportChecker. Returns false when there is no telephony
     * service, no operator code, a code that is not 5 or 6 characters, or the list cannot be read.
     */
    final boolean isOperatorSupported() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return false;
        }

        String simInfo = telephony.getSimOperator();
        Logger2.debug("simInfo = " + simInfo);
        if (TextUtils.isEmpty(simInfo)) {
            return false;
        }

        // Example: operator "310260" gives mcc 310 and mnc 260 and matches the line "310,260";
        // because mnc is parsed as an int, "23401" becomes "234,1", so list entries must be
        // written without leading zeros.
        if (simInfo.length() > 4 && simInfo.length() < 7) { // The MCC is the first 3 digits, the MNC is the rest
            int mcc = Integer.parseInt(simInfo.substring(0, 3));
            int mnc = Integer.parseInt(simInfo.substring(3, simInfo.length()));
            List operatorStrings;
            try {
                operatorStrings = loadSupportedOperators();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            if (operatorStrings.contains(mcc + "," + mnc)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Reads every line of the bundled asset into a list unchanged, so matching is exact string
     * equality per line; the stream is closed in finally and the file is reread on each call.
     */
    private List loadSupportedOperators() throws IOException{
        List operatorStrings = new ArrayList();
        InputStream is = null;
        try {
            is = context.getAssets().open("hitalk_fortumo_support.csv");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = br.readLine()) != null) {
                operatorStrings.add(line);
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        return operatorStrings;
    }

    /**
     * Called from the constructor and from SimStateReceiver. If the cache for the current SIM
     * state already holds an answer, it is applied and persisted at once. Otherwise the last
     * persisted answer (false if none) is used for now, and FortumoSupportChecker is queued to
     * compute the real one.
     */
    final void checkFortumoSupport() {
        Logger2.debug("checkFortumoSupport(),  " + System.currentTimeMillis());
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (TelephonyManager.SIM_STATE_READY == telephonyManager.getSimState() && simReadyState != SupportState.UNCHECK) {
            fortumoSupported = simReadyState == SupportState.SUPPORT;
            prefs.edit().putBoolean("shared_pref_key_is_fortumo_available", fortumoSupported).commit();
            Logger2.debug("sim ready = " + fortumoSupported);
        } else if (TelephonyManager.SIM_STATE_READY != telephonyManager.getSimState() && simNotReadyState != SupportState.UNCHECK) {
            fortumoSupported = simNotReadyState == SupportState.SUPPORT;
            prefs.edit().putBoolean("shared_pref_key_is_fortumo_available", fortumoSupported).commit();
            Logger2.debug("sim not ready = " + fortumoSupported);
        } else {
            fortumoSupported = prefs.getBoolean("shared_pref_key_is_fortumo_available", false);
            Logger2.debug("checkFortumoSupport(), isFortumoSupport from shared pref = " + fortumoSupported);

            // Removing before posting keeps at most one pending check on the queue when SIM
            // changes arrive quickly.
            workHandler.removeCallbacks(fortumoCheckTask);
            workHandler.post(fortumoCheckTask);
        }
    }

    /**
     * Binds only when a Play Store billing service resolves; otherwise googleReady stays false and
     * nothing else is attempted.
     */
    private void checkGoogleSupport() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(serviceIntent, 0);
        if (list != null && !list.isEmpty()) {
            context.bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
        } else {
            Logger2.debug("checkGoogleSupport(), isGoogleAvailable is false because no IAB service");
        }
    }

    /**
     * Picks the channel with the larger facility value times payout. Without a subscriber id
     * Fortumo uses its NoSetup values, and Google uses its NoSetup values until googleReady is
     * set.
     */
    private PaymentChannel chooseByFacilityValue() {
        int fortumoFacility;
        float fortumoPayout;

        if (hasSubscriberId()) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = manager.getSimCountryIso().toUpperCase(Locale.ENGLISH);
            Logger2.debug("simCountry = " + simCountry);

            fortumoFacility = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Fortumo", "FacilityValue");
            // Fortumo payout is looked up per SIM country, with 0.13f passed to
            // ConfigReader.getRegionFloat along with the country code.
            fortumoPayout = ConfigReader.getRegionFloat(RemoteConfigManager.getDefault().getMap("Application", "Payments", "Fortumo", "Payout"), 0.13f, simCountry);
        } else {
            // No subscriber id: use the NoSetup values
            fortumoFacility = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Fortumo", "NoSetup", "FacilityValue");
            fortumoPayout = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Fortumo", "NoSetup", "Payout");
        }

        Logger2.debug("fortumoFacility = " + fortumoFacility + ", fortumoPayout = " + fortumoPayout);

        int googleFacility;

        if (googleReady) {
            googleFacility = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Google", "FacilityValue");
        } else {
            googleFacility = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Google", "NoSetup", "FacilityValue");
        }

        float googlePayout;
        if (googleReady) {
            googlePayout = RemoteConfigManager.getDefault().getFloat(0, "Application", "Payments", "Google", "Payout");
        } else {
            googlePayout = RemoteConfigManager.getDefault().getFloat(0, "Application", "Payments", "Google", "NoSetup", "Payout");
        }

        Logger2.debug("googleFacilityValue = " + googleFacility + ", googlePayout = " + googlePayout);

        // Example: Google 10 × 0.7 = 7 against Fortumo 20 × 0.13 = 2.6 returns GOOGLE; equal
        // products return FORTUMO.
        if (googleFacility * googlePayout > fortumoFacility * fortumoPayout) {
            return PaymentChannel.GOOGLE;
        } else {
            return PaymentChannel.FORTUMO;
        }
    }


    /**
     * Lower CustomSequenceAs value wins, so Google 2 against Fortumo 1 returns FORTUMO, and a tie
     * also returns FORTUMO; NoSetup values are chosen the same way as in chooseByFacilityValue.
     */
    private PaymentChannel chooseByCustomSequence() {
        int fortumoSequence;
        if (hasSubscriberId()) {
            fortumoSequence = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Fortumo", "CustomSequenceAs");
        } else {
            // No subscriber id: use the NoSetup values
            fortumoSequence = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Fortumo", "NoSetup", "CustomSequenceAs");
        }

        int googleSequence;

        if (googleReady) {
            googleSequence = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Google", "CustomSequenceAs");
        } else {
            googleSequence = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "Google", "NoSetup", "CustomSequenceAs");
        }

        Logger2.debug("isFortumoReady() = " + hasSubscriberId() + ", isGoogleReady = " + googleReady);
        if (googleSequence < fortumoSequence) {
            return PaymentChannel.GOOGLE;
        } else {
            return PaymentChannel.FORTUMO;
        }
    }


    /**
     * Only checks that the billing service is installed, not that it is bound or supports version
     * 3, which googleReady tracks.
     */
    final boolean isGoogleAvailable() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(serviceIntent, 0);
        return list != null && !list.isEmpty();
    }


    /**
     * Google must be both installed and present in remote config, otherwise FORTUMO is returned
     * even when Fortumo is not supported. With Google usable, GOOGLE is returned unless Fortumo is
     * also enabled and supported. In that case SelectionStrategy 0 uses facility values and any
     * other value uses the custom sequence.
     */
    public PaymentChannel getPaymentChannel() {
        if (isGoogleAvailable() && isGoogleEnabled()) {
            if (isFortumoEnabled() && fortumoSupported) {
                int strategy = RemoteConfigManager.getDefault().getInt(0, "Application", "Payments", "SelectionStrategy");

                Logger2.debug("selectionStrategy = " + strategy);

                if (strategy == 0) {
                    return chooseByFacilityValue();
                } else {
                    return chooseByCustomSequence();
                }
            } else {
                return PaymentChannel.GOOGLE;
            }
        } else {
            return PaymentChannel.FORTUMO;
        }
    }

    public boolean isGoogleReady() {
        Logger2.debug("isGoogleReady = " + googleReady);
        return googleReady;
    }

    /**
     * A null or empty subscriber id makes both selection strategies fall back to Fortumo's NoSetup
     * config.
     */
    public boolean hasSubscriberId() {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        return !TextUtils.isEmpty(telephonyManager.getSubscriberId());
    }

    /**
     * Presence of the Fortumo config node alone counts as enabled, whatever it holds;
     * SimStateReceiver also uses this to decide whether to react.
     */
    public boolean isFortumoEnabled() {
        return RemoteConfigManager.getDefault().containsKey("Application", "Payments", "Fortumo");
    }

    public boolean isGoogleEnabled() {
        return RemoteConfigManager.getDefault().containsKey("Application", "Payments", "Google");
    }

}
