package com.tormerio.util;

import android.content.Context;
import android.text.TextUtils;

import com.tormerio.config.ConfigKeys;
import com.tormerio.log.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stored copies of the framework's plists. Private plists (the app's own configs, e.g.
 * "config.ini", "alerts.ini") live in the app's private files directory; public ones (names
 * ending in ".plist") in its external files directory, or the private one when there is none.
 */
public class FileUtils {

    public static boolean isPrivatePlist(String name) {
        return !TextUtils.isEmpty(name) && !name.endsWith("." + ConfigKeys.plistExtension);
    }

    public static String getPrivateFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static String getPublicFilePath(Context context, String name) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, name).getAbsolutePath();
    }

    public static boolean privateFileExists(Context context, String name) {
        return new File(getPrivateFilePath(context, name)).exists();
    }

    public static boolean publicFileExists(Context context, String name) {
        return new File(getPublicFilePath(context, name)).exists();
    }

    /** Null when the file can't be opened. */
    public static InputStream openFile(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            Logger2.debug("FileUtils", "can't open " + path);
            return null;
        }
    }

    /**
     * Writes the stream to the private or public copy of name, replacing it, and closes the
     * stream. False when nothing could be written.
     */
    public static boolean saveFile(Context context, String name, InputStream inputStream, boolean isPrivate) {
        if (inputStream == null) {
            return false;
        }
        File file = new File(isPrivate ? getPrivateFilePath(context, name) : getPublicFilePath(context, name));
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (IOException e) {
            Logger2.error("save " + name + " failed", e);
            tmp.delete();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Copies the bundled asset name over its stored copy. */
    public static boolean copyFromAssets(Context context, String name, boolean isPrivate) {
        try {
            return saveFile(context, name, context.getAssets().open(name), isPrivate);
        } catch (IOException e) {
            Logger2.error("no asset " + name, e);
            return false;
        }
    }
}
