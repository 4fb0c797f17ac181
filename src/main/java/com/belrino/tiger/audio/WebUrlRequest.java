/*
 * Runs on a worker thread to ask a proxy server for a web URL for one resource of a message. The
 * request JSON carries the app package name and, when an account exists, the account id, session
 * id, platform and a resources map keyed by the content type. It is sent to the configured proxy
 * URL, and the reply is checked step by step. Each failure branch posts a false result through the
 * handler. The success branch posts the URL through the handler, so the listener never runs on
 * this worker thread.
 */
package com.belrino.tiger.audio;

import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.HttpFetcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

class WebUrlRequest implements Runnable {

    private final Handler handler;
    private final WebUrlListener listener;
    private final Message2 message;
    private final String resourceUrl;

    WebUrlRequest(Handler handler, WebUrlListener listener, Message2 message, String resourceUrl) {
        this.handler = handler;
        this.listener = listener;
        this.message = message;
        this.resourceUrl = resourceUrl;
    }

    @Override
    public void run() {
        JSONObject requestJson = new JSONObject();
        try {
            String packageName = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.packageName);
            requestJson.put("bundleId", packageName);
            // Without an account no request is sent, and failure is reported at once.
            Account account = (Account) ProvManager.peekInstance().getAccount();
            if (account != null) {
                requestJson.put("mainAccountId", account.getAccountId());
                requestJson.put("sessionId", account.getSessionId());
                requestJson.put("platform", "android");
                JSONObject resources = new JSONObject();
                MessageType messageType = message.getContent().getType();
                // The key is the content type's text in lower case, for example "audio" for a type
                // that prints as AUDIO. Locale.ENGLISH keeps the lowercasing the same on any
                // device locale.
                resources.put(messageType.toString().toLowerCase(Locale.ENGLISH), resourceUrl);
                requestJson.put("resources", resources);
            } else {
                Logger2.debug("getWebUrl(), account is null");
                WebUrlFetcher.notifyFailure(handler, listener);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.debug("getWebUrl(), json exception happen when create json request");
            WebUrlFetcher.notifyFailure(handler, listener);
            return;
        }
        Logger2.debug("getWebUrl(), json request created");
        String urlWebMessageProxyServer = PhoneEngine.getInstance4().getConfig()
                .getString(ApiConstants.urlWebMessageProxyServer);
        // A null response, for whatever reason fetch returns it, counts as failure below.
        JSONObject responseJson = HttpFetcher.fetch(urlWebMessageProxyServer, requestJson);
        Logger2.debug("getWebUrl(), json response = " + responseJson);
        if (responseJson == null) {
            Logger2.debug("getWebUrl(), json response is null");
            WebUrlFetcher.notifyFailure(handler, listener);
        } else {
            JSONObject result = responseJson.optJSONObject("result");
            if (result == null) {
                Logger2.debug("getWebUrl(), json result is null");
                WebUrlFetcher.notifyFailure(handler, listener);
            } else {
                // A missing statusCode reads as 0 and a missing desc as an empty string, so both
                // lead to the failure branch.
                int statusCode = result.optInt("statusCode");
                String desc = result.optString("desc");
                // Both conditions are required: status 200 and desc exactly "OK". For example, 200
                // with "ok" fails. The isEmpty test is already implied by the equals check.
                if (200 == statusCode && !TextUtils.isEmpty(desc) && "OK".equals(desc)) {
                    // The URL is read from the top-level data key, not from inside result.
                    String url = responseJson.optString("data");
                    if (TextUtils.isEmpty(url)) {
                        Logger2.debug("getWebUrl(), web url in json response is empty or null");
                        WebUrlFetcher.notifyFailure(handler, listener);
                    } else {
                        // Posting hands the listener call to the handler's thread.
                        handler.post(new WebUrlSuccessTask(this, listener, url));
                    }
                } else {
                    Logger2.debug("getWebUrl(), status code is not 200 or desc is not OK");
                    WebUrlFetcher.notifyFailure(handler, listener);
                }
            }
        }
    }
}
