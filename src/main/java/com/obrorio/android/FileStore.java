package com.obrorio.android;

import android.content.Context;

import java.io.File;

/**
 * Files of the video player: cache files under the app's cache dir, data files under its files
 * dir. VideoActivity sets the context.
 */
class FileStore {
    static Context context;

    static File getCacheFile(String name) {
        return new File(context.getCacheDir(), name);
    }

    static File getDataFile(String name) {
        return new File(context.getFilesDir(), name);
    }
}
