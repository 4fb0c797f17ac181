package mp.billing;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * What the library needs to know about the device: its network, SIM and operator, and the ids
 * it reports with each payment.
 */
public class DeviceInfo {

    public static boolean isAirplaneModeOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /** A phone with a ready SIM can send the premium SMS. */
    public static boolean isSmsAvailable(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        return getSimState(context) == TelephonyManager.SIM_STATE_READY;
    }

    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** The widget talks to its page through a JavaScript bridge, which is unsafe before API 17. */
    public static boolean isWidgetBlocked() {
        return Build.VERSION.SDK_INT < 17;
    }

    /** The widget is a web page, so it needs a connection. */
    public static boolean isWidgetAllowed(Context context) {
        return isOnline(context);
    }

    /** From the SIM's operator, else the network's; "0"/"0" when neither is known. */
    public static MccMnc getMccMnc(Context context) {
        MccMnc mccMnc = new MccMnc();
        TelephonyManager tm = telephony(context);
        String operator = tm != null ? tm.getSimOperator() : null;
        if (TextUtils.isEmpty(operator) && tm != null) {
            operator = tm.getNetworkOperator();
        }
        if (operator != null && operator.length() > 3) {
            mccMnc.setMcc(operator.substring(0, 3));
            mccMnc.setMnc(operator.substring(3));
        }
        return mccMnc;
    }

    /** The user id sent with payments: a digest of the device id, so it is stable per device. */
    public static String getUserId(Context context) {
        return Encoder.hash(getDeviceId(context) + context.getPackageName());
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    /** "wifi", "mobile" and so on, or "none" when not connected. */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ethernet";
            default:
                return "other";
        }
    }

    public static int getSimState(Context context) {
        TelephonyManager tm = telephony(context);
        return tm != null ? tm.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Null when the SIM does not tell it or the app may not read it. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = telephony(context);
            return tm != null ? tm.getLine1Number() : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
