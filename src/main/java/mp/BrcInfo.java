package mp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * How the host app takes part in status reporting: whether it enabled the status broadcast
 * (mp.c.a stores its permission) and whether it can carry out the SMS opt-in exchange.
 */
public class BrcInfo {

    /** True once the app has named the permission for mp.info.PAYMENT_STATUS_CHANGED. */
    public static boolean isBroadcastEnabled(Context context) {
        return context.getSharedPreferences("com.fortumo.android.PREFS", 0).contains("broadcast_permission");
    }

    /**
     * The double opt-in reply can only have gone out when the app may both receive the opt-in
     * request and send the reply.
     */
    public static boolean isOptinMessageSent(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getInfo(Context context) {
        return "broadcast=" + isBroadcastEnabled(context) + ";optin=" + isOptinMessageSent(context);
    }
}
