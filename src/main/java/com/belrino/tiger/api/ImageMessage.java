/*
 * Message2 for an image: its Uri, thumbnail path, caption, width and height.
 */
package com.belrino.tiger.api;

import android.net.Uri;

public abstract interface ImageMessage extends Message2 {
    public abstract Uri getUri();

    public abstract String getThumbnailPath();

    public abstract String getCaption();

    public abstract int getWidth();

    public abstract int getHeight();
}
