package com.belrino.tiger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.ContentUris;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.belrino.tiger.api.AppConfig;
import com.belrino.tiger.api.PhoneEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collections;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubdevice.ContactsStoreProvider;
import stubserver.StubServer;

/**
 * Starts the SDK the way the app does, on a fresh process state for each test: the SDK keeps its
 * managers in static singletons, which outlive a Robolectric test, so they are cleared first.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /** The config the app itself builds (HiTalkApplication.buildSdkConfig), on the test's application. */
    public static AppConfig hiTalkConfig() {
        try {
            com.zalrano.lion.HiTalkApplication app = new com.zalrano.lion.HiTalkApplication();
            java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
            attach.setAccessible(true);
            attach.invoke(app, RuntimeEnvironment.getApplication());
            java.lang.reflect.Method build = com.zalrano.lion.HiTalkApplication.class.getDeclaredMethod("buildSdkConfig");
            build.setAccessible(true);
            return (AppConfig) build.invoke(app);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Device, app context and servers ready (contacts provider, phone-state permission, stub server). */
    public static void prepareDevice() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // what the app's Application.onCreate sets before it starts the SDK
        com.tormerio.util.AppContext.context = com.tormerio.util.AppContext.appContext = app;
        com.tormerio.util.AppContext.application = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.setupContentProvider(ContactsStoreProvider.class, ContactsContract.AUTHORITY);
    }

    /** A fresh SDK started with the app's config, as the app's start does. */
    public static PhoneEngine startSdk() {
        clearSingletons();
        PhoneEngine engine = PhoneEngine.createInstance(RuntimeEnvironment.getApplication(), hiTalkConfig());
        idle();
        return engine;
    }

    /** Clears every SDK and SIP-stack singleton, as a new process would start without them. */
    public static void clearSingletons() {
        clearSingletons(new String[] {"com/belrino/tiger", "org/fenvavia/ngn"}, Collections.<String>emptySet());
    }

    /**
     * Sets every static singleton field (a field of its own class's type, that type in one of the packages)
     * of the classes under the packages to null, but those of the kept classes.
     */
    public static void clearSingletons(String[] packages, Set<String> kept) {
        // every class-path root holding the package: the test classes (first on surefire's path) hold
        // the same packages as the main classes
        for (String pkg : packages) {
            try {
                for (URL root : Collections.list(SdkTestSupport.class.getClassLoader().getResources(pkg))) {
                    if ("file".equals(root.getProtocol())) {
                        clearIn(new File(root.getPath()), pkg.replace('/', '.'), packages, kept);
                    }
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void clearIn(File dir, String pkg, String[] packages, Set<String> kept) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                clearIn(file, pkg + "." + name, packages, kept);
            } else if (name.endsWith(".class")) {
                try {
                    Class<?> cls = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                            SdkTestSupport.class.getClassLoader());
                    if (kept.contains(cls.getName())) {
                        continue;
                    }
                    for (Field field : cls.getDeclaredFields()) {
                        int mod = field.getModifiers();
                        if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                                && field.getType().isAssignableFrom(cls) && inPackages(field.getType(), packages)) {
                            field.setAccessible(true);
                            field.set(null, null);
                        }
                    }
                } catch (Throwable ignored) {
                    // a class that can't load holds no singleton of a started SDK
                }
            }
        }
    }

    private static boolean inPackages(Class<?> type, String[] packages) {
        for (String pkg : packages) {
            if (type.getName().startsWith(pkg.replace('/', '.'))) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper's posted work. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work runs on worker threads meanwhile). */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMs + " ms");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Signs the number up on a started SDK as a user would: the server's SMS code (read from the
     * SMS the device received) entered through the account service; waits for CREATE_SUCCESS.
     */
    public static void signUp(String number) {
        final java.util.List<Object> events = new java.util.concurrent.CopyOnWriteArrayList<Object>();
        com.belrino.tiger.api.SmsListener listener = new com.belrino.tiger.api.SmsListener() {
            @Override
            public void onSmsFetched(java.util.ArrayList types, boolean existed) {
                events.add("fetched");
            }

            @Override
            public void onSmsSent(com.belrino.tiger.api.SmsType type, String code, String target) {
                events.add(type);
            }

            @Override
            public void onSmsError(com.belrino.tiger.api.SmsType type, com.belrino.tiger.api.SmsError error) {
                events.add(error);
            }

            @Override
            public void onAccountResult(com.belrino.tiger.api.Account account, com.belrino.tiger.api.AccountResult result) {
                events.add(result);
            }
        };
        com.belrino.tiger.api.AccountService accounts = PhoneEngine.getInstance().getAccountService();
        accounts.addSmsListener(listener);
        accounts.verifyAccount(com.belrino.tiger.api.AddressType.TEL, number, false);
        waitFor(() -> events.contains("fetched"), 15000);
        accounts.sendSms(com.belrino.tiger.api.SmsType.SMS, number);
        waitFor(() -> events.contains(com.belrino.tiger.api.SmsType.SMS), 15000);
        String sms = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        java.util.regex.Matcher code = java.util.regex.Pattern.compile("(\\d{4})").matcher(sms);
        code.find();
        accounts.bindAccount(com.belrino.tiger.api.AddressType.TEL, number, com.belrino.tiger.api.SmsType.SMS, code.group(1));
        waitFor(() -> events.contains(com.belrino.tiger.api.AccountResult.CREATE_SUCCESS), 15000);
        accounts.removeSmsListener(listener);
    }

    /** Adds a device contact with a name and phone numbers; returns its raw contact id. */
    public static long addDeviceContact(String name, String... numbers) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri raw = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long rawId = ContentUris.parseId(raw);
        ContentValues nameRow = new ContentValues();
        nameRow.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        nameRow.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, nameRow);
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            phone.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
        return rawId;
    }
}
