/*
 * Fetches a URL, parses the whole body as one JSON object and hands it to a Handler.Callback
 * inside a Message. The callback runs on the thread that calls run, not through a Handler. Any
 * failure, including a body that is not a single JSON object, is logged and the callback is never
 * called.
 */
package com.obrorio.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

class JsonFetcher implements Runnable {
    private String url;
    private Handler.Callback callback;

    public JsonFetcher(String _url, Handler.Callback _callback) {
        url = _url;
        callback = _callback;
    }

    @Override
    public void run() {
        try {
            URL u = new URL(url);
            InputStream in = u.openStream();
            // Decodes the body as UTF-8 whatever charset the server declares.
            BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.forName("UTF-8")));
            StringBuilder json = new StringBuilder();
            int cp;
            try {
                // Reads one char at a time until end of stream, so the builder holds the full body
                // before parsing.
                while ((cp = r.read()) != -1) {
                    json.append((char) cp);
                }
            } finally {
                r.close();
            }
            String description = json.toString();
            JSONObject json1 = new JSONObject(description);
            Message msg = Message.obtain();
            // The parsed JSONObject travels in obj; receivers read it from there.
            msg.obj = json1;
            callback.handleMessage(msg);
        } catch (Exception e) {
            Log.d("Acme.Video", "Endcap click pixel firing failed");
            e.printStackTrace();
        }
    }
}
