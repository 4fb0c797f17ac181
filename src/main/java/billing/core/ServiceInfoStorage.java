/*
 * Loads a stored service by parsing its XML file with BigXmlParser, using the service id, app
 * secret and operator codes given at construction. A preferences flag ending in _locked, kept per
 * service and operator, blocks loading. delete sets that flag and removes the file and the
 * version, while the static methods read and write the version string under the same key.
 */
package billing.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mp.billing.BigXmlParser;
import mp.billing.MccMnc;
import mp.billing.PrefsCommitter;
import mp.billing.ServiceException;

/**
 * The service XML that CachingBundlePoller stored for one service and operator, at
 * files/&lt;serviceId&gt;/&lt;mcc&gt;/&lt;mnc&gt;/FortumoService.xml, and the bundle version it came with.
 */
public class ServiceInfoStorage {

    private final Context context;
    private final String serviceId;
    private final String appSecret;
    private final MccMnc mccMnc;

    public ServiceInfoStorage(Context context, String serviceId, String appSecret, MccMnc mccMnc) {
        this.context = context;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.mccMnc = mccMnc;
    }

    private File storedXml() {
        return new File(context.getFilesDir(), serviceId + File.separator + mccMnc.getMcc() + File.separator
                + mccMnc.getMnc() + File.separator + "FortumoService.xml");
    }

    /**
     * Example: serviceId s1, mcc 310 and mnc 260 give bundle_version_s1_310_260; the lock flag
     * appends _locked to it.
     */
    private static String key(String serviceId, MccMnc mccMnc) {
        return "bundle_version_" + serviceId + "_" + mccMnc.getMcc() + "_" + mccMnc.getMnc();
    }

    /** Throws ServiceException code 4 when nothing usable is stored. */
    public ServiceInfo load() throws ServiceException {
        SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE);
        File xml = storedXml();
        // The flag is checked before the file, so a locked bundle is refused even when its file
        // still exists.
        if (prefs.getBoolean(key(serviceId, mccMnc) + "_locked", false) || !xml.exists()) {
            throw new ServiceException(true, 4, "Stored bundle not available");
        }
        InputStream in = null;
        try {
            in = new FileInputStream(xml);
            return new BigXmlParser(context, serviceId, appSecret, mccMnc).parse(in);
        } catch (ServiceException e) {
            // Rethrown as is, so the parser's own code and message reach the caller instead of
            // being wrapped.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a read error or an unchecked exception from parsing,
            // becomes code 4, like a missing file.
            throw new ServiceException(true, 4, "Stored bundle not readable: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    // A failure to close is ignored; the result or exception is already decided.
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /** Drops the stored XML and its version, and locks it until a new bundle is fetched. */
    public void delete() {
        // File.delete returns false when nothing is stored; that is ignored, so the version and
        // lock are still written.
        storedXml().delete();
        SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
        editor.remove(key(serviceId, mccMnc));
        editor.putBoolean(key(serviceId, mccMnc) + "_locked", true);
        PrefsCommitter.commit(editor);
    }

    public static String getBundleVersion(Context context, String serviceId, MccMnc mccMnc) {
        return context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).getString(key(serviceId, mccMnc), null);
    }

    public static void saveBundleVersion(Context context, String serviceId, MccMnc mccMnc, String version) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.fortumo.android.PREFS", Context.MODE_PRIVATE).edit();
        editor.putString(key(serviceId, mccMnc), version);
        PrefsCommitter.commit(editor);
    }
}
