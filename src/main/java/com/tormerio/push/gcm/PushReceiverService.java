/*
 * Handles push intents for the GCM and APlus channels on the IntentService worker thread.
 * onHandleIntent tags each intent with a platform, "APlus" or "Android", according to its action,
 * and routes it. Tokens go through onTokenReceived, messages through onMessageReceived, and GCM
 * REGISTRATION results through handleGcmToken. A received token is uploaded when the stored
 * registration is stale or the token differs, then rebroadcast inside the package and posted as a
 * GcmTokenEvent. Messages are forwarded to one of two service classes depending on whether they
 * carry a GCMType extra.
 */
package com.tormerio.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.tormerio.analytics.Analytics;
import com.tormerio.event.EventManager;
import com.tormerio.event.GcmTokenEvent;
import com.tormerio.gcm.GcmErrorHandler;
import com.tormerio.remote.config.HttpRequest;
import com.tormerio.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PushReceiverService extends IntentService {

    protected PushReceiverService(String name) {
        super(name);
    }

    private void handleTokenIntent(Context context, Intent intent) {
        String token = intent.getStringExtra("token");
        String platform = intent.getStringExtra("platform");
        sendTokenToServer(context, platform, token);
    }

    /**
     * Skips the upload only when isRegistrationValid holds and the token exactly equals the stored
     * one. TokenUpdateCallback saves the token and registration info only after a successful
     * response, so after a failure the next token received is sent again.
     */
    private void sendTokenToServer(Context context, String platform, String tokenReceived) {
        String tokenInPref = GcmRegistrar.getStoredToken(context, platform);
        boolean needSendToServer = !GcmRegistrar.isRegistrationValid(context);
        if (needSendToServer || !tokenReceived.equals(tokenInPref)) {
            String bundleId = context.getPackageName();
            HttpRequest request = new HttpRequest(new TokenUpdateCallback(this, context, platform, tokenReceived));

            // The base endpoint depends on the debug flag and, outside debug, on the package-name
            // prefix. Every query value is URL-encoded except TimeZone, which is numeric.
            StringBuffer sb = new StringBuffer();
            if (Logger2.isDebug()) {
                sb.append("http://spark.vendor.example:8080/MobileAppServlet/MobileAppServlet?Token=");
            }
            else {
                if (bundleId.startsWith("com.ihandysoft.")) {
                    sb.append("http://kitty.vendor.example/MobileAppServlet?Token=");
                }
                else if (bundleId.startsWith("com.belrino.")) {
                    sb.append("http://token.partner.example/token?Token=");
                }
                else {
                    sb.append("http://api.reseller.example/token?Token=");
                }
            }


            sb.append(encodeParam(tokenReceived));
            sb.append("&AppName=");
            sb.append(encodeParam(bundleId));
            sb.append("&Version=");
            sb.append(encodeParam(GcmRegistrar.getAppVersion(context)));
            sb.append("&TimeZone=");
            // Raw offset in seconds; for example, UTC-5 gives -18000.
            sb.append(String.valueOf(TimeZone.getDefault().getRawOffset() / 1000));
            sb.append("&Locale=");
            sb.append(encodeParam(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()));
            sb.append("&Platform=");
            sb.append(encodeParam(platform));
            sb.append("&OSVersion=");
            sb.append(encodeParam(android.os.Build.VERSION.RELEASE));
            // Old_Token is added only when a different token was stored, so a first registration
            // has none. Tokens that differ only in letter case are still uploaded, but without
            // Old_Token.
            if (tokenInPref != null && !tokenInPref.equalsIgnoreCase(tokenReceived)) {
                sb.append("&Old_Token=");
                sb.append(encodeParam(tokenInPref));
            }

            request.execute(sb.toString());
            Logger2.log("ihsPushReceiver", "send to server end, url is " + sb.toString());
        }
    }

    /**
     * String.valueOf turns null into "null", so a missing version or platform is sent as that
     * text. UTF-8 is a charset every Java platform must support, so the fallback is not expected
     * to run.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The upload check runs first, then the in-package broadcast, then the event; each reads the
     * "token" and "platform" extras set by the caller.
     */
    private void onTokenReceived(Intent intent) {
        handleTokenIntent(getApplicationContext(), intent);
        broadcastTokenUpdated(getApplicationContext(), intent);
        postTokenEvent(intent);
    }

    private void broadcastTokenUpdated(Context context, Intent intent) {
        Intent tokenUpdatedIntent = new Intent("com.tormerio.push.token.updated.ACTION");
        tokenUpdatedIntent.addCategory(context.getPackageName());
        tokenUpdatedIntent.setPackage(context.getPackageName());
        // All extras are copied, so receivers get the token, the platform and any other fields the
        // incoming intent carried, such as registration_id.
        tokenUpdatedIntent.putExtras(intent.getExtras());
        context.sendBroadcast(tokenUpdatedIntent);
    }

    /**
     * Intents without extras are dropped. A GCMType extra sends the intent to the alert service;
     * otherwise it goes to the message service.
     */
    private void onMessageReceived(Intent intent) {
        Bundle msgBundle = intent.getExtras();
        Logger2.log("ihsPushReceiver", "msg bundle is " + msgBundle + ", type is " + intent.getStringExtra("GCMType"));
        if (msgBundle != null) {
            if (msgBundle.getString("GCMType") != null) {
                startAlertService(getApplicationContext(), intent);
            } else {
                startMessageService(getApplicationContext(), intent);
            }
        }
    }

    private void startMessageService(Context context, Intent intent) {
       // The incoming intent itself is retargeted by class name, so it keeps its action and
       // extras.
       intent.setClassName(context, "com.tormerio.apps.framework.sub.APPPushMsgProcedure");
        context.startService(intent);
    }

    /**
     * Extras are checked in a fixed order: a registration_id wins over unregistered, which wins
     * over error, so an intent carrying both a token and an error is handled as a success.
     */
    private void handleGcmToken(Intent intent) {
        String token = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");
        Logger2.log("ihsPushReceiver", "handle GCM token, token is " + token + ", error is " + error);

        if (token != null) {
           GcmRegistrar.registerRetryReceiver(getApplicationContext());
            // Elapsed time since sendRegisterIntent ran in this process; if it never ran here,
            // registerStartTime is 0 and the value equals the current epoch millis.
            long timeUsed = System.currentTimeMillis() - GcmRegistrar.registerStartTime;

            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("Time Used", "" + String.valueOf(timeUsed) + "ms");
            Analytics.getInstance().logEventWithParams("GCM_Get_Token_Time", paramsMap);

            // Copies the GCM id into "token" so that onTokenReceived treats GCM and APlus tokens
            // alike.
            intent.putExtra("token", token);
            onTokenReceived(intent);
        } else if (unregistered != null) {
            // Unregistration clears the Android transfer flag, while the stored token is kept.
            GcmRegistrar.saveTransState(getApplicationContext(), "Android", false);
        }else if (error != null) {
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("Error Msg", error);
            Analytics.getInstance().logEventWithParams("GCM_Get_Token_Failed", paramsMap);

            // SERVICE_NOT_AVAILABLE goes to GcmErrorHandler. Every other error is broadcast with
            // the package name as category and the message in "errorinfo".
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				GcmErrorHandler.handleError(getApplicationContext(), error);
			}
            else {
                Intent GcmTokenFailedIntent = new Intent("com.tormerio.gcm_get_token_failed_action");
                GcmTokenFailedIntent.addCategory(getPackageName());
                GcmTokenFailedIntent.putExtra("errorinfo", error);
                getApplicationContext().sendBroadcast(GcmTokenFailedIntent);
            }
        }
    }

    private void startAlertService(Context context,Intent intent){
        intent.setClassName(context, "com.tormerio.apps.framework.sub.APPPushAlert");
        context.startService(intent);
    }


    private void postTokenEvent(Intent intent) {
        String token = intent.getStringExtra("token");
        String platform = intent.getStringExtra("platform");
        GcmTokenEvent event = new GcmTokenEvent(token, platform);
        EventManager.getInstance().dispatch(event);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Logger2.log("ihsPushReceiver", "handle intent entrance,");
        String action = intent.getAction();
        Logger2.log("ihsPushReceiver", "handle intent entrance, action is " + action);

        // Actions are compared ignoring case, and any action not listed is ignored.
        if (action.equalsIgnoreCase("com.tormerio.APlus.Token.Received.ACTION")) {
            intent.putExtra("platform", "APlus");
            onTokenReceived(intent);
        } else if (action.equalsIgnoreCase("com.tormerio.APlus.Received.MSG")) {
            intent.putExtra("platform", "APlus");
            onMessageReceived(intent);
        } else if (action.equalsIgnoreCase("com.google.android.c2dm.intent.RECEIVE") ) {
            intent.putExtra("platform", "Android");
            onMessageReceived(intent);
        } else if (action.equalsIgnoreCase("com.google.android.c2dm.intent.REGISTRATION")) {
            intent.putExtra("platform", "Android");
            handleGcmToken(intent);
        }
    }

}
