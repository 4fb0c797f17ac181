/*
 * Stand-in for the support library's FragmentActivity: a platform Activity whose e() is the
 * (support) fragment manager.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportManager;

    /** getSupportFragmentManager */
    public FragmentManager e() {
        if (supportManager == null) {
            supportManager = new FragmentManager(getFragmentManager());
        }
        return supportManager;
    }
}
