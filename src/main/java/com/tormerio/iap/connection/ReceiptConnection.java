/*
 * Interprets a receipt-verification response. A non-2xx HTTP code, a body that is not the expected
 * JSON, or a result status of 400 or 500 is reported through onError; anything else passes the
 * whole parsed JSON to onSuccess.
 */
package com.tormerio.iap.connection;

import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptConnection extends BaseConnection {

    public ReceiptConnection(String url, Handler handler, Object identifier, ConnectionCallback callback)
    {
        super(url, handler, identifier, callback);
    }

    @Override
    protected void parseResponse() {
        // Integer division keeps only the hundreds digit: 204/100 is 2 and passes, 404/100 is 4
        // and fails, and the initial -1 gives 0 and fails.
        if (responseCode/100 != 2)
        {
            notifyError(0, null);
        }
        else
        {
            try {
                String json = responseBody.toString();
                JSONObject jsonResp = new JSONObject(json);

                // getJSONObject, getInt and getString throw JSONException when a key is missing,
                // and the catch below reports that as error 0.
                JSONObject result = jsonResp.getJSONObject("result");
                int statusCode = result.getInt("statusCode");
                String desc = result.getString("desc");
                if (statusCode == 400 || statusCode == 500)
                {
                    notifyError(statusCode, desc);
                    return;
                }
                // Any status other than 400 or 500 counts as success here, and the receiver
                // inspects it.
                if (callback != null) {
                    callback.onSuccess(jsonResp, identifier);
                }
            } catch (JSONException e) {
                notifyError(0, e.getMessage());
                return;
            }
        }
    }
}
