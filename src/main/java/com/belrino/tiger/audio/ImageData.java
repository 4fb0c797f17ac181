/*
 * Cache entry that holds raw image bytes, plus an optional bitmap and reference.
 */
package com.belrino.tiger.audio;

import android.graphics.Bitmap;

import java.lang.ref.Reference;

class ImageData {

    Bitmap bitmap;
    Reference reference;
    byte[] data;

    public ImageData(byte[] value) {
        this.data = value;
    }
}
