package com.tormerio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id this install goes by on the push server: drawn once at random and kept.
 */
public class ClientIdProvider {
    private static final String prefsName = "push_client";
    private static final String clientIdKey = "client_id";

    public String getClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String clientId = prefs.getString(clientIdKey, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(clientIdKey, clientId).commit();
        }
        return clientId;
    }
}
