/*
 * Passes contact photo change notifications to PhotoLoader.refreshCache, which marks cached
 * holders stale so that later requests reload their data.
 */
package com.belrino.tiger.contacts;

import android.annotation.SuppressLint;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.tormerio.log.Logger2;

class LoaderContentObserver extends ContentObserver {
    final PhotoLoader photoLoader;

    LoaderContentObserver(PhotoLoader photoLoader, Handler handler) {
        super(handler);
        this.photoLoader = photoLoader;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger2.log("onChange(), self change = " + selfChange);
        photoLoader.refreshCache();
    }

    @SuppressLint("NewApi")
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The framework's default two-argument onChange calls the one-argument version, so
        // refreshCache also runs for notifications that carry a Uri.
        super.onChange(selfChange, uri);
        Logger2.log("onChange(), self change = " + selfChange + ", uri = " + uri);
    }
}
