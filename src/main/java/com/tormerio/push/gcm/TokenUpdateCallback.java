/*
 * Receives the result of the token upload started by PushReceiverService. On success it records
 * the app version, OS release and locale, marks the platform as transferred and stores the token,
 * so an identical later token is not sent again. On failure it only clears the transfer flag.
 */
package com.tormerio.push.gcm;

import android.content.Context;

import com.tormerio.remote.config.HttpRequest;
import com.tormerio.remote.config.HttpRequestListener;
import com.tormerio.log.Logger2;

class TokenUpdateCallback implements HttpRequestListener {
    private final String platform;
    private final String token;
    private final Context context;
    final PushReceiverService owner;

    TokenUpdateCallback(PushReceiverService owner, Context context, String platform, String token) {
        this.owner = owner;
        this.context = context;
        this.platform = platform;
        this.token = token;
    }

    @Override
    public void onSuccess(HttpRequest request) {
        Logger2.log("ihsPushReceiver", "update to server successful");
        GcmRegistrar.saveRegistrationInfo(context);
        GcmRegistrar.saveTransState(context, platform, true);
        GcmRegistrar.saveToken(context, platform, token);
    }

    @Override
    public void onFailure(HttpRequest request, Exception exception) {
        Logger2.log("ihsPushReceiver", "update to server failed, error =" + exception.getMessage());
        // The earlier token stays stored, so it is sent as Old_Token on the next upload.
        GcmRegistrar.saveTransState(context, platform, false);
    }

}
