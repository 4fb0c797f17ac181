/*
 * Downloads an icon font into the cache directory and, on success, records when it was fetched in
 * a small JSON data file. A failed attempt, whether from a bad status or an exception, waits 15
 * seconds and tries once more. The retried flag belongs to the instance and is never cleared, so
 * each instance gets at most one retry in its lifetime.
 */
package com.obrorio.android;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class FontDownloader implements Runnable {
    /**
     * Set before the single retry; once true, any further failure returns false instead of
     * recursing.
     */
    private boolean retried;

    /**
     * Shared name of the cached font file, so other code can locate the download.
     */
    public static String getFontFileName() {
        return "font-awesome.ttf";
    }

    private boolean downloadFont() {
        try {
            URL u = new URL("http://fonts.example/fonts/font-awesome/fontawesome-webfont.ttf");
            URLConnection connection = u.openConnection();
            connection.setUseCaches(false);
            File fontFile = FileStore.getCacheFile(getFontFileName());
            if (!fontFile.exists()) {
                fontFile.createNewFile();
            } else {
                fontFile.delete();
            }
            connection.connect();
            InputStream in = null;
            // Casting to HttpURLConnection assumes an http or https URL; the status read here
            // decides between saving and retrying.
            int responseCode = ((HttpURLConnection) connection).getResponseCode();
            // Any 2xx or 3xx status counts as a usable response.
            if (responseCode >= 200 && responseCode < 400) {
                in = new BufferedInputStream(connection.getInputStream());
                try {
                    // Appends only for a 206 partial response onto a file that already has bytes;
                    // otherwise the file is overwritten from the start.
                    Boolean append = fontFile.length() > 0 && responseCode == 206;
                    FileOutputStream fos = new FileOutputStream(fontFile, append);
                    try {
                        byte[] data = new byte[4096];
                        int count;
                        while ((count = in.read(data)) != -1) {
                            fos.write(data, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    in.close();
                    ((HttpURLConnection) connection).disconnect();
                }
                return true;
            } else if (!retried) {
                // Retry once after a pause
                retried = true;
                // If this sleep is interrupted, the outer catch runs with retried already true, so
                // the method returns false.
                Thread.sleep(15000);
                return downloadFont();
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (!retried) {
                retried = true;
                try {
                    Thread.sleep(15000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                return downloadFont();
            }
            return false;
        }
    }

    @Override
    public void run() {
        // The timestamp file is written only after a successful download, so a failed fetch leaves
        // any earlier record untouched.
        boolean success = downloadFont();
        if (success) {
            Map<String, String> fontProperties = new HashMap<String, String>();
            // Milliseconds since the epoch, stored as a string value under downloadingTimestamp.
            fontProperties.put("downloadingTimestamp", String.valueOf(new Date().getTime()));
            JSONObject jsonData = new JSONObject(fontProperties);

            OutputStream out = null;

            File cacheFile = FileStore.getDataFile("font.data");
            try {
                out = new FileOutputStream(cacheFile);
                out.write(jsonData.toString().getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
