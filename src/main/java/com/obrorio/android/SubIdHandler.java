/*
 * Receives a fetched JSON object and, when it holds a "subid", passes that id to the endcap page
 * on the UI thread.
 */
package com.obrorio.android;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class SubIdHandler implements Handler.Callback {
    final VideoActivity activity;

    SubIdHandler(VideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        try {
            // Reparses the object's string form, so any msg.obj whose toString is JSON object text
            // works.
            JSONObject json = new JSONObject(msg.obj.toString());
            if (json.has("subid")) {
                String sid = json.getString("subid");
                StoreSidRunnable r = new StoreSidRunnable(this, sid);
                // The endcap view is a UI object, so the store call is posted to the UI thread.
                activity.runOnUiThread(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always reports the message as handled, even when parsing fails or no subid exists.
        return true;
    }
}
