/*
 * Holds a photo's encoded bytes, EXIF orientation, the sample size last decoded and its bitmap,
 * kept both strongly and through bitmapRef; fresh starts true.
 */
package com.belrino.tiger.contacts;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

class PhotoHolder {
    final byte[] bytes;
    final int exifOrientation;
    int sampleSize;
    Bitmap bitmap;
    Reference bitmapRef;
    volatile boolean fresh;

    public PhotoHolder(byte[] bytes, int exif) {
        this.bytes = bytes;
        this.fresh = true;
        exifOrientation = exif;
    }
}
