/*
 * Sits between a ReceiptConnection and the caller's VerifierCallback. On error it splits the
 * "code|message" string into a code and a text. On success it picks the balance uid and value out
 * of the JSON, after the RequestProcessor has seen its own section.
 */
package com.tormerio.iap.verify;

import com.tormerio.iap.connection.ConnectionCallback;
import com.tormerio.iap.purchase.RequestProcessor;

import org.json.JSONObject;

/**
 * Convert connection callback methods to purchase callback methods.
 */
class VerifierCallbackAdapter implements ConnectionCallback{

    private final RequestProcessor requestProcessor;
    private final VerifierCallback callback;

    VerifierCallbackAdapter(RequestProcessor requestProcessor, VerifierCallback callback){
        this.requestProcessor = requestProcessor;
        this.callback = callback;
    }

    @Override
    public void onError(int responseCode, String msg, Object identifier) {
        ReceiptVerifier.currentRequest = null;
        int errorCode = 0;
        String errorMsg;

        IapLog.debug("errorString:" + msg);

        // msg is formatted as "errorCode|errorMessage"
        String[] errorInfo = msg.split("\\|");
        // split drops trailing empty parts, so "0|" yields one element and takes the else branch,
        // giving the message "0"; "400|Bad receipt" yields two.
        if(errorInfo.length > 1) {
            try {
                IapLog.debug("errorInfo[0]:"+errorInfo[0] + " errorInfo[1]:" + errorInfo[1]);
                errorCode = Integer.parseInt(errorInfo[0]);
            }catch(Exception ex){
                // do nothing
            }

            // A non-zero code from the message replaces the HTTP code, so "400|..." after HTTP 200
            // reports 400; code 0 keeps the HTTP code.
            if(errorCode != 0)
                responseCode = errorCode;

            errorMsg = errorInfo[1];
        }else {
            errorMsg = msg.replace("|", "");
        }
        IapLog.debug("BuyCreditsConnection failed  errorCode:"+responseCode+" errorMsg:"+errorMsg+" identify:"+ identifier);
        callback.onFailure(responseCode, errorMsg);
    }

    @Override
    public void onSuccess(Object response, Object identifier) {
        ReceiptVerifier.currentRequest = null;
        JSONObject resp = ((JSONObject) response);

        // result is present here, because ReceiptConnection reads it with getJSONObject before
        // calling onSuccess.
        JSONObject result = resp.optJSONObject("result");

        IapLog.debug("jsonResponse:"+resp);

        int statusCode = result.optInt("statusCode");
        if(statusCode == 200)
        {
            JSONObject balance = resp.optJSONObject("balance");
            String balanceUid  = balance.optString("uid");
            String balanceValue  = balance.optString("value");
            if(requestProcessor != null){
                JSONObject extraData = resp.optJSONObject(requestProcessor.getResultKey());
                IapLog.debug("requestProcesser.afterRequest:"+extraData);
                requestProcessor.afterRequest(extraData);
            }
            callback.onSuccess(balanceUid, balanceValue, statusCode);
        }else{
            // Statuses other than 200 still arrive through onSuccess, with an empty uid and value;
            // 400 and 500 never reach this point, since ReceiptConnection sends them to onError.
            callback.onSuccess("", "", statusCode);
        }
    }

}
