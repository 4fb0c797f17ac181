/*
 * Sends a purchase receipt to a verification endpoint and reports the outcome through a
 * VerifierCallback. verify builds a JSON payload from the package name, uid, receipt and
 * signature, plus any fields a RequestProcessor supplies. It encodes the payload into the query
 * string of a GET request and enqueues it on a static queue that runs one request at a time.
 * Responses reach the caller through VerifierCallbackAdapter, which also clears currentRequest.
 */
package com.tormerio.iap.verify;

import android.os.Handler;
import android.os.Looper;

import com.tormerio.iap.connection.BaseConnection;
import com.tormerio.iap.connection.ConnectionCallback;
import com.tormerio.iap.connection.ReceiptConnection;
import com.tormerio.iap.connection.RequestQueue;
import com.tormerio.iap.purchase.RequestProcessor;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for purchasing operation
 */

public class ReceiptVerifier {

    /**
     * Holds the most recently built request; the adapter sets it to null whenever any request
     * reports success or failure.
     */
    static BaseConnection currentRequest;

    /**
     * A limit of 1 makes requests run one after another, in the order verify was called.
     */
    private static RequestQueue queue = new RequestQueue(1);

    static private ReceiptConnection buildRequest(String packageName, String url, String uid,
                                                  final String receiptData, String signature, Handler handler,
                                                  ConnectionCallback callback, RequestProcessor requestProcessor)
    {
        JSONObject json;
        ReceiptConnection request;

        try {
            json = new JSONObject();
            json.putOpt("platform", "Android");
            IapLog.debug("packageNameForExampleCo:" + packageName);
            json.putOpt("bundleId", packageName);
            json.putOpt("uid", uid);
            String receipt = null;
            try {
                // The receipt is URL-encoded here, then encoded again as part of the whole JSON in
                // createConnection.
                receipt = URLEncoder.encode(receiptData, "UTF-8");
            } catch (Exception e) {
                return null;
            }
            json.putOpt("receipt-data", receipt);
            json.putOpt("signature", signature);

            if (requestProcessor != null) {
                JSONObject JSON = requestProcessor.buildParams();
                Iterator<String> iterator = JSON.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Processor fields are written over the standard ones, so a uid key from
                    // buildParams replaces the uid set above.
                    json.putOpt(key, JSON.opt(key));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }

        request = createConnection(url, json, handler, null, callback);
        return request;
    }

    static private ReceiptConnection createConnection(String requestEndpoint, JSONObject json, Handler handler, Object identifier, ConnectionCallback callback)
    {
        IapLog.debug("connection to ExampleCo,json:" + json);
        String url = null;
        try {
            // The whole payload travels as a single encoded data parameter, for example
            // endpoint?data=%7B...%7D.
            url = requestEndpoint + "?data=" + URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        // buildRequest passes a null identifier, so the callbacks receive null as their
        // identifier.
        return new ReceiptConnection(url, handler, identifier, callback);
    }

    public static void verify(String packageName, String url, String uid, String receipt, String signature,
                              final VerifierCallback callback, RequestProcessor requestProcessor){
        IapLog.debug("packageNameForExampleCo:" + packageName);
        currentRequest = buildRequest(packageName, url, uid, receipt, signature, new Handler(Looper.getMainLooper()),
                new VerifierCallbackAdapter(requestProcessor, callback), requestProcessor);
        // If building fails, currentRequest is null and enqueue ignores it, so the callback is
        // never called.
        queue.enqueue(currentRequest);
    }
}
