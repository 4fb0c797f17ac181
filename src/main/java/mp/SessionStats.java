/*
 * Keeps one analytics session as static state, together with the helpers that ship it.
 * startSession builds a JSONObject with an "l" event list and an "i" object of device and app
 * fields. addEvent, logEvent and addParam add to it, and endSession passes it to a SessionSender
 * thread and clears it. Calls must therefore run start, add, end; anything outside a session is
 * logged and dropped. compress, loadSavedStats and saveToDisk keep unsent sessions as one gzipped
 * JSON array file in the cache directory, which the sender reads, extends and rewrites.
 */
package mp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipFile;

import mp.billing.DeviceInfo;
import com.tormerio.log.Logger2;
import mp.billing.MccMnc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionStats
{
    /**
     * startSession, endSession, addParam and addEvent check this first and return at once when it
     * is false.
     */
    private static boolean enabled = true;
    /**
     * The one live session. It is null before startSession, after endSession, or when building it
     * failed; it holds "l", the event list, and "i", the device and app fields.
     */
    private static JSONObject session;
    /**
     * Cache for getApkSource. Only a found code sticks, because a null value makes the next call
     * read the APK again.
     */
    private static String apkSource = null;
    /**
     * Name of the gzipped JSON array of unsent sessions inside the cache directory, shared with
     * SessionSender.
     */
    static String dataFileName = "session-data.file";
    
    private static char[] alphabet = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
                                       'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R',
                                       'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
                                       '0', '1', '2', '3', '4', '5', '6', '7',
                                       '8', '9' };
    
    /**
     * Maps 0 to 25 to letters and 26 to 35 to digits, so 30 gives '4'; any other value gives '_'.
     */
    private static char alphabetChar(int code)
    {
        if (code < 0 || code >= alphabet.length) {
            return '_';
        }
        return alphabet[code];
    }
    
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as
        // unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Gzips the UTF-8 bytes of str. The stream is closed before toByteArray so that the gzip
     * trailer is written and the result is complete.
     */
    static byte[] compress(String str) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(str.length());
        GZIPOutputStream zos = new GZIPOutputStream(baos);
        byte[] tmp = null;
        zos.write(str.getBytes("UTF8"));
        zos.close();
        tmp = baos.toByteArray();
        baos.close();
        return tmp;
    }

    /**
     * Reverses compress: reads the gzip stream in 64-byte chunks until -1 and decodes all the
     * bytes as UTF-8.
     */
    private static String decompress(byte[] barr) throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(barr);
        GZIPInputStream zis = new GZIPInputStream(bais);

        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        int read = 0;
        byte[] b = new byte[64];
        while ((read = zis.read(b)) != -1)
            ret.write(b, 0, read);
        zis.close();
        bais.close();
        return new String(ret.toByteArray(), "UTF8");
    }

    /**
     * Reads a three-character code from the modification time of the APK's AndroidManifest.xml
     * entry and caches it. Any failure, such as a missing entry, is logged and yields null.
     */
    public static String getApkSource(Context context)
    {
        if (apkSource == null) {
            try {
                String name = context.getPackageName();
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(name, 0);
                Calendar c = new GregorianCalendar();
                ZipFile zip = new ZipFile(appInfo.sourceDir);
                long secs = zip.getEntry("AndroidManifest.xml").getTime();
                zip.close();
                c.setTime(new Date(secs));
                // The source code is encoded in the manifest entry's timestamp (February 2002 only).
                if (c.get(Calendar.YEAR) == 2002 && c.get(Calendar.MONTH) == 1) {
                    // Each character comes from one time field: seconds halved, day of month minus
                    // one, then minute. For example, second 10, day 1 and minute 30 give "FA4",
                    // while minute 40 would give '_'.
                    apkSource =
                        new String(new char[] {
                                   alphabetChar(c.get(Calendar.SECOND) / 2),
                                   alphabetChar(c.get(Calendar.DATE) - 1),
                                   alphabetChar(c.get(Calendar.MINUTE)) });
                }
                else {
                    apkSource = null;
                }
            }
            catch (Exception e) {
                Logger2.error("getApkSource", e);
                apkSource = null;
            }
        }
        return apkSource;
    }

    /**
     * Builds the "i" object from app and SDK fields, a timestamp, build, screen and locale data,
     * SIM and network data from DeviceInfo, feature flags and BrcInfo; a JSONException from any
     * put ends the build.
     */
    private static JSONObject createSessionData(Context context) throws JSONException
    {
        JSONObject session = new JSONObject();
        session.put("src", getApkSource(context));
        session.put("v", "9.1");
        // With the literal "2" the one-to-three-digit pattern matches, so "b" is "2" and "plugin"
        // is JSON null.
        if ("2".matches("[0-9]{1,3}")) {
            session.put("b", "2");
            session.put("plugin", JSONObject.NULL);
        } else {
            session.put("b", new String("2".substring(0, "2".length() - 2)));
            if ("2".matches("[0-9]{1,3}-c"))
                session.put("plugin", "corona");
            if ("2".matches("[0-9]{1,3}-m"))
                session.put("plugin", "marmalade");
            if ("2".matches("[0-9]{1,3}-u"))
                session.put("plugin", "unity");
        }
        session.put("ts", System.currentTimeMillis());
        session.put("d", false);
        session.put("brand", Build.BRAND);
        session.put("model", Build.MODEL);
        session.put("android", Build.VERSION.RELEASE);
        session.put("android id",
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        session.put("package", context.getPackageName());
        String installer = getInstallerPackage(context);
        // A null installer is stored as JSONObject.NULL so the key is still present; put with a
        // plain null would remove the key instead.
        session.put("installer", installer == null ? JSONObject.NULL : installer);
        session.put("locale", context.getResources().getConfiguration().locale.toString());
        
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width, height;
        // Display.getSize needs API 13 or higher, so older devices fall back to the Display width
        // and height getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point pt = new Point();
            wm.getDefaultDisplay().getSize(pt);
            width = pt.x;
            height = pt.y;
        }
        else {
            Display display = wm.getDefaultDisplay();
            width = display.getWidth();
            height = display.getHeight();
        }
        session.put("scw", width);
        session.put("sch", height);
        MccMnc mccMnc = DeviceInfo.getMccMnc(context);
        session.put("mcc", mccMnc.getMcc());
        session.put("mnc", mccMnc.getMnc());
        session.put("sim", DeviceInfo.getSimState(context));
        session.put("tablet", DeviceInfo.isTablet(context));
        // msisdn is true only for a non-empty number; without one, the "phone number" key holds
        // JSONObject.NULL.
        boolean msisdn = !TextUtils.isEmpty(DeviceInfo.getPhoneNumber(context));
        session.put("msisdn", msisdn);
        session.put("phone number", (msisdn ? DeviceInfo.getPhoneNumber(context) : JSONObject.NULL));
        session.put("user id", DeviceInfo.getUserId(context));
        session.put("network", DeviceInfo.getNetworkType(context));
        session.put("nfc", hasSystemFeature2(context, "android.hardware.nfc"));
        session.put("telephony", hasSystemFeature2(context, "android.hardware.telephony"));
        session.put("brc", BrcInfo.getInfo(context));
        return session;
    }

    private static String getInstallerPackage(Context context)
    {
        final String packageName = context.getPackageName();
        return context.getPackageManager().getInstallerPackageName(packageName);
    }

    private static boolean hasSystemFeature2(Context context, String featureName)
    {
        return context.getPackageManager().hasSystemFeature(featureName);
    }

    /**
     * Starts a fresh session, replacing any session not yet ended, whose events are then lost. If
     * building the info fails, the session stays null and later events are dropped.
     */
    public static void startSession(Context context)
    {
        if (enabled == false)
            return;
        session = new JSONObject();
        try {
            session.put("l", new JSONArray());
            session.put("i", createSessionData(context));
        }
        catch (JSONException e) {
            Logger2.error("Statistics: Error while starting session", e);
            session = null;
        }
    }

    /**
     * Reads the whole file, gunzips it and parses it as a JSON array. It never returns null: an
     * empty text, an IO error or a parse error gives an empty array.
     */
    static JSONArray loadSavedStats(File dirName)
    {
        JSONArray json = null;
        FileInputStream fin = null;
        ByteArrayOutputStream out = null;
        try {
            fin = new FileInputStream(dirName);
            out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = fin.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            String result = decompress(out.toByteArray());
            if (result.length() > 0) {
                JSONArray parsed = new JSONArray(result);
                // Drop the oldest entry once more than 100 are stored.
                if (parsed.length() > 100) {
                    JSONArray tmp = new JSONArray();
                    // Starting at 1 skips index 0, so 101 loaded entries become 100, and
                    // SessionSender's append brings the saved array back to 101.
                    for (int i = 1; i < parsed.length(); ++i) {
                        tmp.put(tmp.length(), parsed.get(i));
                    }
                    json = tmp;
                }
                else {
                    json = parsed;
                }
            }
        }
        catch (IOException e) {
            Logger2.error("IO exception while loading saved statistics.", e);
        }
        catch (JSONException e) {
            Logger2.error("Can't parse saved statistics.", e);
        }
        finally {
            // Both streams are closed whatever happened above, each in its own try so that one
            // failed close does not skip the other.
            if (fin != null) {
                try {
                    fin.close();
                }
                catch (IOException e) {
                    Logger2.error("Statistics: Error closing a stream.", e);
                }
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    Logger2.error("Statistics: Error closing a stream.", e);
                }
            }
        }
        if (json == null) {
            json = new JSONArray();
        }
        return json;
    }

    /**
     * Hands the session to a SessionSender on a new thread, keeping network and disk work off the
     * caller. The static field is cleared first, so events after this call are refused until the
     * next startSession.
     */
    public static void endSession(Context context)
    {
        if (enabled == false)
            return;
        if (session == null) {
            Logger2.error("Statistics: session isn't started, endSession was ignored.");
            return;
        }
        JSONObject localSession = session;
        File dataDir = context.getCacheDir();
        session = null;
        (new Thread(new SessionSender(dataDir, localSession, context))).start();
    }

    /**
     * Overwrites the data file with bytes. Failures are only logged, so the data is then lost.
     */
    static void saveToDisk(byte[] bytes, File cacheDir)
    {
        Logger2.debug("writing statistics data to disk");
        try {
            File file = new File(cacheDir, dataFileName);
            FileOutputStream fout = new FileOutputStream(file);
            // The inner finally closes the stream even when write fails, and that IOException
            // still reaches the outer catch.
            try {
                fout.write(bytes);
            }
            finally {
                fout.close();
            }
        }
        catch (FileNotFoundException e) {
            Logger2.warn("Statistics: FileNotFoundException while writing JSON to disk");
        }
        catch (IOException e) {
            Logger2.warn("Statistics: IOException while writing JSON to disk");
        }
    }

    /**
     * Same as addEvent with an empty map, so the event's "p" is an empty object.
     */
    public static void logEvent(String name)
    {
        addEvent(name, new Hashtable());
    }

    /**
     * Adds or replaces a field in the session's "i" object; putOpt does nothing when the name or
     * the value is null.
     */
    public static void addParam(String name, Object value)
    {
        if (enabled == false)
            return;
        try {
            JSONObject params = session.getJSONObject("i");
            params.putOpt(name, value);
        }
        catch (JSONException e) {
            Logger2
                .warn("Statistics: Error while adding param " + name +
                    "=" + value);
        }
        catch (NullPointerException e) {
            // A null session surfaces here as a NullPointerException from getJSONObject, so a call
            // before startSession only logs.
            Logger2.error("Statistics: Can't add parameter " + name + ", session isn't started.");
        }
    }

    /**
     * Appends an event object holding "p" (the params), "ts" (the current time in ms) and "e" (the
     * name) to the session's "l" list, in call order.
     */
    public static void addEvent(String name, Map params)
    {
        if (enabled == false)
            return;
        if (session == null) {
            Logger2.error("Statistics: Event " + name + " was ignored, session isn't started.");
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("p", new JSONObject(params));
            json.put("ts", System.currentTimeMillis());
            json.put("e", name);
            session.getJSONArray("l").put(json);
        }
        catch (JSONException e) {
            Logger2.warn("Statistics: Error while adding event " + name + ", " +
                      e);
        }
    }
}
