/*
 * Downloads a service bundle archive for one service and operator, unpacks its service XML files
 * into the app's files directory and loads the stored service info for a listener. fetch keeps the
 * listener, service name, secret and operator in fields and starts a background request to a
 * signed URL. onResponse logs the fetch time. On 200 it saves the archive and its version header
 * and extracts each XML into a per-service, per-operator folder; on 304 it keeps what is stored.
 * Unless a status throws, the stored info is then loaded, and onResult reports success or failure.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mp.SessionStats;
import billing.core.FetchListener;
import billing.core.ServiceInfo;
import billing.core.ServiceInfoStorage;

public class CachingBundlePoller extends HttpTask {

    private ServiceInfo bundleInfo = null;
    private String serviceName;
    private String appSecret;
    private MccMnc operatorInfo;
    /**
     * Starts as the default archive name; saveBundle may switch it to a per-service name, which
     * then stays for later calls on this instance.
     */
    private String bundleFileName = "fortumo_bundle.zip";
    private boolean bundleRenamed;

    private FetchListener listener;

    private long requestStartTime;
    private long responseTime;


    public CachingBundlePoller(Context context) {
        super(context);
    }

    private String buildUrl(String serviceName, String appSecret) {
        // The locale joins the lower-cased language and the upper-cased country, for example
        // en_US; an empty country gives en_.
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage().toLowerCase();
        String country = locale.getCountry().toUpperCase();
        String localeString = lang + "_" + country;

        UrlBuilder builder = new UrlBuilder(buildUri("https://api.payments.example/"));
        builder.addPath("api");
        builder.addPath("services");
        builder.addPath("in-app-library");
        builder.addPath("android");
        builder.addPath(serviceName + ".zip");
        builder.addParam("mcc", operatorInfo.getMcc());
        builder.addParam("mnc", operatorInfo.getMnc());
        builder.addParam("locale", localeString);
        builder.addParam("brand", Build.BRAND);
        builder.addParam("v", "9.1");
        builder.addParam("os", "android");
        builder.addParam("user", DeviceInfo.getDeviceId(context));
        if ("2".matches("[0-9]{1,3}-c")) builder.addParam("plugin", "corona");
        if ("2".matches("[0-9]{1,3}-m")) builder.addParam("plugin", "marmalade");
        if ("2".matches("[0-9]{1,3}-u")) builder.addParam("plugin", "unity");

        // Channel and bundle version are added only when present; the stored version tells the
        // request which archive is already cached, which pairs with the 304 branch in onResponse.
        String channel = SessionStats.getApkSource(context);
        if (channel != null) builder.addParam("channel", channel);

        String version = ServiceInfoStorage.getBundleVersion(context, serviceName, operatorInfo);
        if (!TextUtils.isEmpty(version)) builder.addParam("bundleversion", version);

        // The secret signs the URL only after every parameter is added.
        builder.sign(appSecret);
        return builder.build().toString();
    }

    private void extractServiceXmls() throws IOException {
        // Service ids are read from the archive named by the current bundleFileName, so this must
        // run after saveBundle has chosen that name.
        List<String> serviceIds = ResourceManager.listServiceIdsFromBundle(context, bundleFileName);
        OutputStream os = null;
        try {
            for (String serviceId : serviceIds) {
                byte[] buf = new byte[4096];
                InputStream is = ResourceManager.openResourceStream(context, bundleFileName, "/xml/" + serviceId + ".xml");

                if (is != null) {
                    // The target folder is filesDir/serviceId/mcc/mnc, so service s1 with mcc 123
                    // and mnc 45 lands in filesDir/s1/123/45.
                    String servicePath = context.getFilesDir().getAbsolutePath() + File.separator + serviceId + File.separator + operatorInfo.getMcc() + File.separator + operatorInfo.getMnc();
                    File f = new File(servicePath);
                    // A service id that resolves outside the files directory, for example one that
                    // climbs up with .., is skipped and its stream closed.
                    if (!isInsideDir(context.getFilesDir(), f)) {
                        Logger2.error("Skipping service id outside of files directory");
                        is.close();
                        continue;
                    }
                    if (!f.exists()) f.mkdirs();
                    File xml = new File(f, "FortumoService.xml");

                    if (!xml.exists()) {
                        if (!xml.createNewFile()) {
                            Logger2.info("Overwrting existing ServiceInfo.xml");
                        }
                    }

                    os = new BufferedOutputStream(new FileOutputStream(xml), 4096);
                    int bytesRead;
                    while ((bytesRead = is.read(buf)) != -1) {
                        os.write(buf, 0, bytesRead);
                    }
                    // Closing and nulling os for each entry keeps the finally block from closing a
                    // stream that is already closed.
                    os.close();
                    os = null;

                    SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // After each completed write, the locked flag for that service, mcc and mnc is
                    // cleared in private preferences.
                    editor.putBoolean("bundle_version_" + serviceId + "_" + operatorInfo.getMcc() + "_" + operatorInfo.getMnc() + "_locked", false);
                    PrefsCommitter.commit(editor);
                }

            }
        } catch (IOException e) {
            Logger2.error("something went wrong while caching...");
            Logger2.error(e.getClass().getSimpleName());
        } finally {
            if (os != null) os.close();
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so /data/files2/a does not pass for
     * /data/files, and the directory itself does not count as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    private void deleteBundle() {
        String fileDir = context.getFilesDir().getAbsolutePath() + File.separator + bundleFileName;
        File file = new File(fileDir);
        if (file.exists() && file.delete()) {
            Logger2.info("deleted bundle");
        } else {
            Logger2.info("Could not delete bundle");
        }
    }

    private void saveBundle(HttpResult result) throws IOException {
        String fileDir = context.getFilesDir().getAbsolutePath() + File.separator + bundleFileName;
        File file = new File(fileDir);
        // If the default archive already exists, the new one is written under a name with
        // serviceName appended, for example ending _abc.zip for service abc, and bundleRenamed
        // marks it for deletion after extraction.
        if (file.exists()) {
            bundleFileName = "fortumo_bundle_" + serviceName + ".zip";
            fileDir = fileDir.replace("fortumo_bundle.zip", bundleFileName);
            bundleRenamed = true;
        }
        OutputStream os = new BufferedOutputStream(new FileOutputStream(fileDir), 4096);

        byte[] buf = new byte[4096];
        int bytesRead;

        try {
            while ((bytesRead = result.content.read(buf)) != -1) {
                os.write(buf, 0, bytesRead);
            }
        } finally {
            os.close();
        }
    }

    /**
     * Saves the version header for this service and operator so that buildUrl can send it on the
     * next fetch.
     */
    private void storeBundleVersion(HttpResult result) {
        String version = result.getHeader("Fortumo-BundleVersion");
        ServiceInfoStorage.saveBundleVersion(context, serviceName, operatorInfo, version);
    }

    public void fetch(FetchListener listener, String serviceName, String appSecret, MccMnc operatorInfo) {
        this.listener = listener;
        this.serviceName = serviceName;
        this.appSecret = appSecret;
        this.operatorInfo = operatorInfo;

        String url = buildUrl(serviceName, appSecret);
        HttpRequest request = new HttpRequest(url, 1, 10000);
        requestStartTime = System.currentTimeMillis();
        executeAsync(request);
    }

    @Override
    protected void onResponse(HttpResult result) throws IOException {
        // The elapsed time is logged as an event before the status is checked, so failed fetches
        // are timed too.
        responseTime = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bundle fetch time (ms)", String.valueOf(responseTime - requestStartTime));
        SessionStats.addEvent("Service fetched", params);

        Logger2.info("resp received, status=" + result.statusCode);
        try {
            if (result.statusCode == 200) {
                // Order matters: the archive is saved before its version is stored, and extraction
                // reads the file just written before a renamed archive is deleted.
                saveBundle(result);
                storeBundleVersion(result);
                extractServiceXmls();
                if (bundleRenamed) {
                    deleteBundle();
                }
            } else if (result.statusCode == 304) {
                // bundle not modified, use the info stored
                Logger2.info("Bundle not modified, use the info stored on phone");
            } else if (result.statusCode == 404) {
                // 404 and 403 become a ServiceException with codes 2 and 1, which skips the load
                // below.
                throw new ServiceException(true, 2, "Service not found.");
            } else if (result.statusCode == 403) {
                throw new ServiceException(true, 1, "Wrong in-application secret.");
            } else {
                SessionStats.logEvent("Fetching failed (reponse status not 200 or 304)");
            }
        } finally {
            if (result.content != null)
                result.content.close();
        }

        // Runs after every status that does not throw, so a 304 or an unexpected code can still
        // yield info cached earlier.
        bundleInfo = new ServiceInfoStorage(context, serviceName, appSecret, operatorInfo).load();
    }

    @Override
    protected void onResult(HttpResult result) {
        try {
            // Success needs both loaded info and no error; with no error and no info the listener
            // hears nothing.
            if (bundleInfo != null && result.error == null) {
                if (listener != null) {
                    listener.onSuccess(bundleInfo);
                }
            } else if (result.error != null) {
                if (listener != null) {
                    listener.onFailure(result.error);
                }
            }
        } catch (Exception e) {
            DebugLog.print(e);
            // An exception inside a callback is turned into an IOException carrying its class name
            // and message and is sent to onFailure.
            if (listener != null) {
                listener.onFailure(new IOException(e.getClass().getName() + ": " + e.getMessage()));
            } else {
                Logger2.error("CachingBundleServicePoller.onPostExecute(Response) : listener is null");
            }
        }
    }

}
