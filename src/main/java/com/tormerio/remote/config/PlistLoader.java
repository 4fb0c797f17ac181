/*
 * Gets a named plist either from a stored local copy or from a URL, then reports to a
 * PlistLoaderListener. The constructor starts a PlistLoaderThread that calls load(). load() uses
 * the stored file if it was modified within that plist's own MinimumUpdateInterval days. Otherwise
 * it starts an HttpRequest, whose onSuccess saves the body, reparses it from the saved file and
 * keeps the map for getData(). Private plists are stored encoded and go through StreamDecoder on
 * each read, while public ones are parsed directly.
 */
package com.tormerio.remote.config;

import com.tormerio.config.ConfigKeys;
import com.tormerio.config.PlistLoaderSource;
import com.tormerio.util.AppContext;
import com.tormerio.util.FileUtils;
import com.tormerio.log.Logger2;
import com.tormerio.util.PlistParser;
import com.tormerio.util.StreamDecoder;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PlistLoader implements HttpRequestListener {
    private final String logTag = "ihsPlistLoader";
    /**
     * Records whether the last successful load came from the local file or from the server; it is
     * only written here.
     */
    private PlistLoaderSource dataSource;

    private String plistName;

    private HttpRequest urlLoader;// 加载url

    private PlistLoaderListener listener;
    /**
     * Last parsed map. readIntValue also fills it, so on the local-file path getData returns the
     * map parsed during the freshness check.
     */
    private Map plistData;

    /**
     * initialize runs before the thread starts, so urlLoader, plistName and listener are set when
     * load runs on the new thread.
     */
    public PlistLoader(String plistName, String url, PlistLoaderListener listener) {
        initialize(plistName, listener);
        (new PlistLoaderThread(this, plistName, url)).start();
    }

    /**
     * Returns 0 for a null name, a failed decode, a null stream, an absent key, or a value that is
     * not an Integer (the ClassCastException is caught). With 0 days, a file counts as fresh only
     * if its modification time is later than now.
     */
    private int readIntValue(String fileName, String key, boolean isPrivatePlist) {
        if (fileName == null) {
            return 0;
        }

        InputStream inputStream;
        if (isPrivatePlist) {
            InputStream fileStream = FileUtils.openFile(FileUtils.getPrivateFilePath(AppContext.context, fileName));
            try {
                // Private plists are stored encoded, so the raw file stream is decoded before
                // parsing.
                inputStream = StreamDecoder.decode(fileStream);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                return 0;
            }
        } else {
            inputStream = FileUtils.openFile(FileUtils.getPublicFilePath(AppContext.context, fileName));
        }

        if (inputStream == null) {
            return 0;
        }
        // Side effect: replaces plistData with this file's map.
        plistData = PlistParser.parse(inputStream);

        try {
            Object value = plistData.get(key);
            if (value == null) {
                return 0;
            } else {
                return (Integer) value;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    private void initialize(String plistName, PlistLoaderListener listener) {
        urlLoader = new HttpRequest();
        urlLoader.setListener(this);
        this.plistName = plistName;
        this.listener = listener;
    }

    /**
     * The credentials go straight to the HTTP request; PlistLoaderThread passes null for both.
     */
    final void load(String plistName, String url, String username, String password) {
        boolean useLocalData = isLocalFileFresh(plistName);
        if (useLocalData) {
            Logger2.log(logTag, "use local remoteconfi data");
            dataSource = PlistLoaderSource.HSPlistLoaderSourceLocalFile;
            // On this path the listener is called on the loader thread, and getData holds the map
            // read by readIntValue.
            listener.onPlistLoaded(this);

            return;
        }

        Logger2.log(logTag, "request url is:" + url);

        // Clears the old map, so getData returns null until the download has been parsed.
        plistData = null;
        urlLoader.start(url, username, password);
    }

    /**
     * A private copy wins over a public one when both exist. Example: a file modified at time T
     * with MinimumUpdateInterval 2 stays fresh until T + 172,800,000 ms.
     */
    private boolean isLocalFileFresh(String plistName) {
        File fileToReadFrom = null;
        long latestTime;
        boolean isPrivatePlist;
        boolean result;
        result = false;

        if (FileUtils.privateFileExists(AppContext.context, plistName)) {
            fileToReadFrom = new File(FileUtils.getPrivateFilePath(AppContext.context, plistName));
            isPrivatePlist = true;
        } else if (FileUtils.publicFileExists(AppContext.context, plistName)) {
            fileToReadFrom = new File(FileUtils.getPublicFilePath(AppContext.context, plistName));
            isPrivatePlist = false;
        } else {
            isPrivatePlist = true;
        }

        if (fileToReadFrom == null) {
            return false;
        }
        latestTime = fileToReadFrom.lastModified();

        // File.lastModified returns 0 when the time cannot be read, and that case is treated as
        // stale.
        if (0 == latestTime) {
            return result;
        }

        // check if date within min update days
        int minUpdateDays = readIntValue(plistName, ConfigKeys.minUpdateIntervalKey, isPrivatePlist);
        // The 24L makes the whole product long, so a large day count is computed in long
        // arithmetic rather than int.
        if (latestTime + minUpdateDays * 24L * 60 * 60 * 1000 > System.currentTimeMillis()) {
            result = true;
        }

        return result;
    }

    public Map getData() {
        return plistData;
    }

    @Override
    public void onSuccess(HttpRequest request) {
        Logger2.log(logTag, "urlLoaderDidFinishLoading entrance");
        InputStream inputStream;
        try {
            inputStream = urlLoader.getInputStream();
            // The response is saved first and then reopened from disk, so the parsed map comes
            // from the stored copy. If saving a private plist fails, the method returns without
            // calling the listener.
            if (FileUtils.isPrivatePlist(plistName)) {
                if (FileUtils.saveFile(AppContext.context, plistName, inputStream, true)) {
                    inputStream = FileUtils.openFile(FileUtils.getPrivateFilePath(AppContext.context, plistName));
                    try {
                        inputStream = StreamDecoder.decode(inputStream);
                    } catch (UnsupportedEncodingException e1) {
                        // On a decode failure, the stream opened from the saved file is parsed
                        // undecoded.
                        e1.printStackTrace();
                    }
                } else {
                    return;
                }
            } else {
                // For public plists the save result is not checked, and the file is reopened
                // either way.
                FileUtils.saveFile(AppContext.context, plistName, inputStream, false);
                inputStream = FileUtils.openFile(FileUtils.getPublicFilePath(AppContext.context, plistName));
            }

            plistData = PlistParser.parse(inputStream);
        } catch (IllegalStateException e) {
            if (listener != null) {
                listener.onPlistLoadFailed(this, e);
            }
            e.printStackTrace();

            return;
        }

        // Also reached when parsing produced no map; RemoteConfigManager.onPlistLoaded drops a
        // null map.
        dataSource = PlistLoaderSource.HSPlistLoaderSourceServer;

        if (listener != null) {
            listener.onPlistLoaded(this);
        }
    }

    @Override
    public void onFailure(HttpRequest request, Exception e) {
        Logger2.log(logTag, "didFailWithError entrance, error msg is:" + e.getMessage());
        if (listener != null) {
            listener.onPlistLoadFailed(this, e);
        }
    }
}
