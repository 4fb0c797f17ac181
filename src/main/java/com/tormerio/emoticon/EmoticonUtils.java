/*
 * Static helpers for the emoticon package, with no shared state. Images are read from app assets
 * or from a filesystem path, resized from a 320 dpi design size to the device density, and wrapped
 * as drawables. Property-list files are parsed into Maps, and typed getters read values back out
 * of those maps, falling back to a default when a key is absent. Zip archives are extracted into a
 * directory. loadDrawable chains loadBitmap, getScaledSize and scaleBitmap, and unzipFile opens
 * the archive and hands the stream to unzipStream.
 */
package com.tormerio.emoticon;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import com.tormerio.log.Logger2;
import com.tormerio.util.PlistParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmoticonUtils {

    public static Drawable getViewPagerControlIcon(Context context) {
        return loadDrawable(context, "emoticon/res/view_pager_control.png", true);
    }

    public static Drawable getViewPagerSelectedIcon(Context context) {
        return loadDrawable(context, "emoticon/res/view_pager_control_selected.png", true);
    }

    /**
     * Returns null, after logging the path, when no bitmap could be decoded. Otherwise the width
     * is scaled to the device density and the same rate is applied to the height, so the aspect
     * ratio is kept: a 50 px image at 240 dpi becomes 38 px wide, a rate of 0.76.
     */
    public static Drawable loadDrawable(Context context, String fileName, boolean useAssets) {
        Drawable d = null;
        Bitmap bitmap = loadBitmap(context, fileName, useAssets);
        if (bitmap != null) {
            int scaledWidth = getScaledSize(context, bitmap.getWidth());
            float rate = (float) scaledWidth / (float) bitmap.getWidth();
            bitmap = scaleBitmap(bitmap, rate, rate);
            d = new BitmapDrawable(context.getResources(), bitmap);
        } else {
            Logger2.log("path:" + fileName + " fromAssets:" + useAssets);
        }
        return d;
    }

    // Scales a size authored for 320 dpi to the device density, rounded.
    public static int getScaledSize(Context context, int originalSize) {
        // Adding 160, half of 320, rounds to the nearest pixel instead of truncating: (240 * 50 +
        // 160) / 320 = 12160 / 320 = 38, where the exact value is 37.5.
        return (context.getResources().getDisplayMetrics().densityDpi * originalSize + 160) / 320;
    }

    public static Drawable getDeleteIcon(Context context) {
        return loadDrawable(context, "emoticon/res/keyboard_delete.png", true);
    }

    /**
     * When useAssets is true, fileName is an asset-relative path read through AssetManager;
     * otherwise it is an absolute filesystem path. If opening fails, the exception is logged and
     * is stays null when it reaches the decoder. The stream is closed only when it was actually
     * opened.
     */
    public static Bitmap loadBitmap(final Context context, String fileName, boolean useAssets) {
        Bitmap bitmap = null;
        InputStream is = null;
        AssetManager am = context.getAssets();
        try {
            if (useAssets) {
                is = am.open(fileName);
            } else {
                File file = new File(fileName);
                is = new FileInputStream(file);
            }
        } catch (Exception e) {
            Logger2.log("Exception:" + e.getLocalizedMessage());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmap = BitmapFactory.decodeStream(is, null, options);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return bitmap;
    }

    /**
     * Returns a new bitmap of about width*sx by height*sy. The filter flag turns on smoothing
     * while resampling.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns null when the asset cannot be opened or parsed; those exceptions are swallowed
     * rather than passed to the caller.
     */
    public static Map loadMapFromAssets(final Context context, String assetsFileName) {
        Map map = null;
        AssetManager am = context.getAssets();
        InputStream is = null;
        try {
            is = am.open(assetsFileName);
            map = PlistParser.parse(is);
        } catch (Exception e2) {
        } finally {
            try {
                is.close();
            } catch (Exception e2) {
            }
        }
        return map;
    }

    /**
     * Same as loadMapFromAssets but for a filesystem path. The result is null on any open or parse
     * failure, and the stream is closed only if it was opened.
     */
    public static Map loadMapFromFile(String fileName) {
        Map map = null;
        FileInputStream stream = null;
        try {
            File file = new File(fileName);
            stream = new FileInputStream(file);
            map = PlistParser.parse(stream);
        } catch (Exception exception) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    /**
     * Extracts each entry into baseDir, creating baseDir and any missing parents first. Returns
     * true only when every entry was read without an IOException and the zip stream closed
     * cleanly. Closing the ZipInputStream also closes the stream that was passed in.
     */
    public static boolean unzipStream(InputStream stream, String baseDir) {
        boolean result = false;
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(stream));
        ZipEntry ze;
        byte[] buffer = new byte[1024];
        int count;
        File fmd = new File(baseDir);
        fmd.mkdirs();
        try {
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                File file = new File(fmd, filename);
                // Skip entries that would be written outside the target directory
                if (!file.getCanonicalPath().startsWith(fmd.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (ze.isDirectory()) {
                    // Uses mkdir rather than mkdirs, so a directory entry is created only when its
                    // parent already exists.
                    file.mkdir();
                    continue;
                }
                // A file entry whose parent directory has not been created yet makes this throw
                // FileNotFoundException, an IOException, which ends the whole extraction with
                // false.
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, so this loop copies exactly
                    // one entry's bytes.
                    while ((count = zis.read(buffer)) > 0) {
                        fileOutputStream.write(buffer, 0, count);
                    }
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
                zis.closeEntry();
            }
            result = true;
        } catch (IOException e) {
        } finally {
            try {
                zis.close();
            } catch (IOException e) {
                // A failed close counts as a failed unzip
                return false;
            }
        }
        return result;
    }

    /**
     * Returns false when the zip file cannot be opened. The archive is deleted only after a
     * successful unzip and close, so a failed extraction leaves it in place.
     */
    public static boolean unzipFile(String zipFileName, String baseDir, boolean deleteAfterUnzip) {
        boolean result = false;
        InputStream stream;
        try {
            stream = new FileInputStream(zipFileName);
        } catch (FileNotFoundException e) {
            return false;
        }
        result = unzipStream(stream, baseDir);
        if (result) {
            try {
                stream.close();
            } catch (IOException e) {
                return false;
            }
            if (deleteAfterUnzip) {
                File zipFile = new File(zipFileName);
                zipFile.delete();
            }
            result = true;
        }
        return result;
    }

    /**
     * Returns null for a missing key, and otherwise the value's toString, so a stored number 3
     * comes back as "3".
     */
    public static String getString(Map map, String key) {
        if (map.containsKey(key) == false) {
            return null;
        }
        Object obj = map.get(key);
        return obj.toString();
    }

    /**
     * Numbers are truncated by intValue (2.9 gives 2) and strings are parsed ("12" gives 12, while
     * a non-numeric string throws NumberFormatException). A missing key or any other type gives 0.
     */
    public static int getInt(Map map, String key) {
        if (map.containsKey(key) == false) {
            return 0;
        }
        Object obj = map.get(key);
        int intValue = 0;
        if (obj instanceof Number) {
            intValue = ((Number) obj).intValue();
        } else if (obj instanceof String) {
            intValue = Integer.parseInt((String) obj);
        }
        return intValue;
    }

    /**
     * Only a real Boolean value counts: the string "true" yields false.
     */
    public static boolean getBoolean(Map map, String key) {
        if (map.containsKey(key) == false) {
            return false;
        }
        Object obj = map.get(key);
        boolean booleanValue = false;
        if (obj instanceof Boolean) {
            booleanValue = (Boolean) obj;
        }
        return booleanValue;
    }

    /**
     * Returns null both for a missing key and for a value that is not a List.
     */
    public static List getList(Map map, String key) {
        if (map.containsKey(key) == false) {
            return null;
        }
        Object obj = map.get(key);
        if (obj instanceof List) {
            return (List) obj;
        }
        return null;
    }

    /**
     * Returns null both for a missing key and for a value that is not a Map.
     */
    public static Map getMap(Map map, String key) {
        if (map.containsKey(key) == false) {
            return null;
        }
        Object obj = map.get(key);
        if (obj instanceof Map) {
            return (Map) obj;
        }
        return null;
    }

    public static int dpToPx(Context context, int dp){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel: 2 dp at density 2.75 is 5.5 +
        // 0.5, which gives 6.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Directory under the app's private files dir. mkdir creates one level, which is enough
     * because getFilesDir already exists.
     */
    public static File getEmoticonDir(Context context) {
        File file = new File(context.getFilesDir(), "emoticons");
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }
}
