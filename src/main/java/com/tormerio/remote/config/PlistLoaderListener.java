/*
 * Callbacks a PlistLoader uses to report a loaded map, or a failure with its cause.
 */
package com.tormerio.remote.config;

public interface PlistLoaderListener {
    public void onPlistLoaded(PlistLoader loader);

    public void onPlistLoadFailed(PlistLoader loader, Exception error);
}
