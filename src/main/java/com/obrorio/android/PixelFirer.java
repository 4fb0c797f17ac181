/*
 * Fires a tracking request to a URL and logs the outcome without reading the response body.
 */
package com.obrorio.android;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

final class PixelFirer implements Runnable {
    final String url;

    PixelFirer(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            URL u = new URL(url);
            HttpURLConnection response = (HttpURLConnection) u.openConnection();
            // Asking for the response code is what sends the request.
            int responseCode = response.getResponseCode();
            // Only 2xx and 3xx statuses log success; other statuses are silent.
            if (responseCode >= 200 && responseCode < 400) {
                Log.d("Acme.Video", "Successfully fired pixel to " + url);
            }
        } catch (Exception e) {
            Log.d("Acme.Video", "Pixel firing failed (url: " + url + ")");
            e.printStackTrace();
        }
    }
}
