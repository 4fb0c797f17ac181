package com.zalrano.lion;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.belrino.tiger.SdkTestSupport;
import android.provider.ContactsContract;

import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.remote.config.RemoteConfigManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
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
        // every class-path root holding the package (under surefire the test classes come first)
        for (String pkg : new String[] {"com/belrino/tiger", "org/fenvavia/ngn", "com/zalrano/lion", "com/tormerio"}) {
            try {
                for (URL root : java.util.Collections.list(LionTestApp.class.getClassLoader().getResources(pkg))) {
                    if ("file".equals(root.getProtocol())) {
                        clearIn(new File(root.getPath()), pkg.replace('/', '.'));
                    }
                }
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(this).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsContract.AUTHORITY);
        super.onCreate();
    }

    /** Singletons made when their class loads (a getter never re-creates them), so they are kept. */
    private static final java.util.Set<String> EAGER = new java.util.HashSet<String>(java.util.Arrays.asList(
            "com.tormerio.remote.config.RemoteConfigManager", "com.tormerio.event.EventManager", "com.tormerio.utils.MarketInfo"));

    /** Sets every static singleton field (a field of its own class's type) under the package to null. */
    private static void clearIn(File dir, String pkg) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                clearIn(file, pkg + "." + name);
            } else if (name.endsWith(".class")) {
                try {
                    Class<?> cls = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                            LionTestApp.class.getClassLoader());
                    for (Field field : cls.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                                && field.getType().isAssignableFrom(cls) && !EAGER.contains(cls.getName())) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (Throwable ignored) {
                    // a class that can't load holds no singleton
                }
            }
        }
    }

    /** Runs the main looper's posted work. */
    public static void idle() {
        SdkTestSupport.idle();
    }

    /** Idles the main looper until the condition holds (worker threads run meanwhile). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        SdkTestSupport.waitFor(condition, timeoutMs);
    }
}
