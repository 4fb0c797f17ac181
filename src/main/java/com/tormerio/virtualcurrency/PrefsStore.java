/*
 * Base class for the preference-backed stores. It opens the app's private shared preferences file,
 * named after the package, which subclasses share through prefs, and it parses stored strings into
 * JSON arrays.
 */
package com.tormerio.virtualcurrency;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefsStore {

    protected SharedPreferences prefs;

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public JSONArray getJsonArray(String dataKey) {
        JSONArray array = null;
        String dataString = prefs.getString(dataKey, "");
        // Missing or empty values, and strings that fail to parse, all yield null.
        if (!TextUtils.isEmpty(dataString)) {
            try {
                array = new JSONArray(dataString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }
}
