package mp;

import android.content.Context;
import android.content.SharedPreferences;

import mp.billing.PrefsCommitter;

/**
 * Library set-up called by the app: a(context, permission) enables the payment status broadcast
 * (mp.info.PAYMENT_STATUS_CHANGED), sent so that only holders of the permission receive it.
 */
public class c {

    public static void a(Context context, String permission) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", 0).edit();
        editor.putString("broadcast_permission", permission);
        PrefsCommitter.commit(editor);
    }
}
