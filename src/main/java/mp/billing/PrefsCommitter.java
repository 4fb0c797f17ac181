package mp.billing;

import android.content.SharedPreferences;

/** Writes preference changes at once, so a process that dies next still finds them. */
public class PrefsCommitter {

    public static boolean commit(SharedPreferences.Editor editor) {
        return editor.commit();
    }
}
