/*
 * Callback receiving the image URI the user confirms in the photo preview.
 */
package com.zalrano.lion.message;

import android.net.Uri;

public interface OnUriSelectedListener
{

    public abstract void onUriSelected(Uri uri);
}
