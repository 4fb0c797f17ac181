package com.zalrano.lion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.ContactsContract;

import com.belrino.tiger.SdkTestSupport;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.remote.config.RemoteConfigManager;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubdevice.ContactsStoreProvider;
import stubserver.ProvisioningService;
import stubserver.StubServer;

/**
 * The app's Application as the tests start it: each test is a new process for the app, so the
 * singletons a previous test left behind are cleared first; the stub server runs and the device
 * has its contacts store before the app's own start.
 */
public class LionTestApp extends HiTalkApplication {

    @Override
    public void onCreate() {
        // the config manager is kept (EAGER), but no framework of a new process listens to it yet
        RemoteConfigManager.getDefault().removeListener(FrameworkApp.reportMarketInfo());
        StubServer.start();
        ProvisioningService.reset();
        SdkTestSupport.clearSingletons(new String[] {"com/belrino/tiger", "org/fenvavia/ngn", "com/zalrano/lion", "com/tormerio"}, EAGER);
        // nor a screen of the previous process
        com.tormerio.util.AppContext.activity = null;
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsContract.AUTHORITY);
        super.onCreate();
    }

    /** Singletons made when their class loads (a getter never re-creates them), so they are kept. */
    private static final java.util.Set<String> EAGER = new java.util.HashSet<String>(java.util.Arrays.asList(
            "com.tormerio.remote.config.RemoteConfigManager", "com.tormerio.event.EventManager", "com.tormerio.utils.MarketInfo"));

    /** Runs the main looper's posted work. */
    public static void idle() {
        SdkTestSupport.idle();
    }

    /** Idles the main looper until the condition holds (worker threads run meanwhile). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        SdkTestSupport.waitFor(condition, timeoutMs);
    }
}
