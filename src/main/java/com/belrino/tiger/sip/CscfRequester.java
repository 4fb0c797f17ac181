/*
 * Asks a configured proxy server for the CSCF address to use and reports it to a SipLoginManager
 * through onCscfAddressReady. requestServer sends a JSON request inside a header. Each outcome
 * ends in a single callback call: a null response, a non-200 status or a parse error all become
 * (null, -1).
 */
package com.belrino.tiger.sip;

import java.util.HashMap;
import java.util.Map;

import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.HttpFetcher;
import com.belrino.tiger.util.PhoneNumberUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CscfRequester {
    private SipLoginManager callback;

    public CscfRequester(SipLoginManager callback) {
        this.callback = callback;
    }

    /**
     * Produces the getCscf request as JSON text: a method name plus a param object holding the
     * realm.
     */
    private String buildRequestBody() {
        JSONObject json = new JSONObject();
        // fill all params
        try {
            json.put("method", "getCscf");

            JSONObject param = new JSONObject();
            param.put("realm", "dmcws.com");

            json.put("param", param);
        } catch (JSONException e) {
        }

        return json.toString();
    }

    public void requestServer() {
        HashMap<String, String> headerMaps = new HashMap<>();
        headerMaps.put("request", buildRequestBody());
        headerMaps.put("Cache-Control", "max-age=0"); //Don't use cached response, force revalidation by origin server

        // The URL is the configured proxy value plus the current user id as a path segment;
        // String.valueOf turns a null config value into the text "null".
        String urlString = String.valueOf(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.urlSipCscfProxyServer))
                + "/" + PhoneNumberUtils.getUserId();
        JSONObject responseObj = HttpFetcher.fetch(urlString, headerMaps);
        if (responseObj == null) {
            callback.onCscfAddressReady(null, -1);
        } else {
            String ip = null;
            int port = -1;
            try {
                // A usable address needs statusCode 200 and a server object with tcpPort and addr;
                // a missing key throws JSONException and is handled below.
                if (responseObj.getInt("statusCode") == 200) {
                    JSONObject serverObj = responseObj.getJSONObject("server");
                    port = serverObj.getInt("tcpPort");
                    ip = serverObj.getString("addr");

                    callback.onCscfAddressReady(ip, port);
                } else {
                    callback.onCscfAddressReady(null, -1);
                }
            } catch (JSONException e) {
                callback.onCscfAddressReady(null, -1);
                e.printStackTrace();
            }
        }
    }
}
