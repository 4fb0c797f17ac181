/*
 * Records analytics events for login, sign-up and verification outcomes through PendingDataCache.
 * The static methods each build a new cache and flush it at once. An instance keeps one cache
 * across a verification flow and fills it with failure or success events whose names depend on the
 * auth type given to setAuthType. reportVerifyResult and reportVerifySuccess do nothing while that
 * type is null, so setAuthType must come first. reset sends whatever is pending, then clears the
 * type and the cache.
 */
package com.belrino.tiger.prov;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountResult;
import com.belrino.tiger.api.SmsError;
import com.belrino.tiger.api.SmsType;
import com.belrino.tiger.util.PendingDataCache;

public class VerifyFlurryReporter {
    private SmsType authType;
    /**
     * Shared by reportVerifyResult, reportVerifySuccess and reset. It holds events until reset
     * sends them or flushEvents drops them.
     */
    private PendingDataCache analytics = new PendingDataCache();

    public VerifyFlurryReporter() {
    }

    /**
     * The event name comes from the auth type and the reason from the error code, and something is
     * sent only when both are found. Example: SMS with TOO_OFTEN sends Login_Failed_DownVerify
     * with Reason=TooOften. Other auth types or codes send nothing.
     */
    public static void reportLoginFailure(SmsType authType, SmsError code) {
        String loginFailEventName = null;
        String reason = null;
        PendingDataCache analytics = new PendingDataCache();
        switch (authType) {
            case SMS:
                loginFailEventName = "Login_Failed_DownVerify";
                break;
            case UP_SMS:
                loginFailEventName = "Login_Failed_UpSMSVerify";
                break;
            case UP_MMS:
                loginFailEventName = "Login_Failed_UpMMSVerify";
                break;
            default:
                break;
        }
        switch (code) {
            case NETWORK_ERROR:
                reason = "NetworkProblem";
                break;
            case TOO_OFTEN:
                reason = "TooOften";
                break;
            case FAILED:
                reason = "Other";
                break;
        }
        if (!TextUtils.isEmpty(loginFailEventName) && !TextUtils.isEmpty(reason)) {
            analytics.put(loginFailEventName, "Reason", reason);
            analytics.flush();
        }
    }

    /**
     * Sends one event with a single "Type" parameter right away.
     */
    public static void reportEvent(String eventId, String type) {
        PendingDataCache analytics = new PendingDataCache();
        analytics.put(eventId, "Type", type);
        analytics.flush();
    }

    public static void reportSignUpResult(AccountResult accountResult) {
        PendingDataCache analytics = new PendingDataCache();
        // Each listed result maps to a sign-up, bind or unbind result event: Result is set, and
        // failures also get FailedReason. For results not listed, the cache stays empty, but flush
        // is still called.
        switch (accountResult) {
            case CREATE_NETWORK_ERROR:
                analytics.put("Account_SignUpResult", "Result", "Failed");
                analytics.put("Account_SignUpResult", "FailedReason", "NetworkError");
                break;
            case CREATE_SUCCESS:
                analytics.put("Account_SignUpResult", "Result", "Succeed");
                break;
            case CREATE_ACCOUNT_ALREADY_USED:
                analytics.put("Account_SignUpResult", "Result", "Failed");
                analytics.put("Account_SignUpResult", "FailedReason", "AccountAlreadyUsed");
                break;
            case CREATE_FAILED:
                analytics.put("Account_SignUpResult", "Result", "Failed");
                analytics.put("Account_SignUpResult", "FailedReason", "Other");
                break;
            case BIND_NETWORK_ERROR:
                analytics.put("Account_bindResult", "Result", "Failed");
                analytics.put("Account_bindResult", "FailedReason", "NetworkError");
                break;
            case BIND_SUCCESS:
                analytics.put("Account_bindResult", "Result", "Succeed");
                break;
            case BIND_GOOGLE_ACCOUNT_HAS_MONEY:
                analytics.put("Account_bindResult", "Result", "Failed");
                analytics.put("Account_bindResult", "FailedReason", "GoogleAccountHasMoney");
                break;
            case BIND_FAIL_TEL_EXISTS_IN_OTHER_ACCOUNT:
                analytics.put("Account_bindResult", "Result", "Failed");
                analytics.put("Account_bindResult", "FailedReason", "TelExistInOtherAccount");
                break;
            case BIND_FAILED:
                analytics.put("Account_bindResult", "Result", "Failed");
                analytics.put("Account_bindResult", "FailedReason", "Other");
                break;
            case UNBIND_SUCCESS:
                analytics.put("Account_UnbindResult", "Result", "Succeed");
                break;
            case UNBIND_NETWORK_ERROR:
                analytics.put("Account_UnbindResult", "Result", "Failed");
                analytics.put("Account_UnbindResult", "FailedReason", "NetworkError");
                break;
            case UNBIND_FAIL:
                analytics.put("Account_UnbindResult", "Result", "Failed");
                analytics.put("Account_UnbindResult", "FailedReason", "Other");
                break;
        }
        analytics.flush();
    }

    /**
     * Discards pending events without sending them.
     */
    public void flushEvents() {
        analytics.clear();
    }

    public void reportVerifyResult(AccountResult accountResult) {
        Logger2.debug("addVerifyResultFlurry(), auth type = " + authType + ", result = " + accountResult);
        if (authType == null) {
            return;
        }
        String key = null;
        String successKey = null;
        // For auth types other than the three listed, key stays null and pending events are
        // discarded, but processing goes on. successKey is the down-verify name only for SMS, and
        // the up-verify name for every other type.
        switch (authType) {
            case SMS:
                key = "Login_Failed_DownVerify";
                break;
            case UP_SMS:
                key = "Login_Failed_UpSMSVerify";
                break;
            case UP_MMS:
                key = "Login_Failed_UpMMSVerify";
                break;
            default:
                flushEvents();
                break;
        }
        if (authType == SmsType.SMS) {
            successKey = "Login_Succeed_DownVerify";
        } else {
            successKey = "Login_Succeed_UpVerify";
        }
        switch (accountResult) {
            case CREATE_NETWORK_ERROR:
                // A network or generic failure is recorded only if no success event is already
                // pending, so a later failure does not replace a success seen earlier in the same
                // flow.
                if (!analytics.contains(successKey, "From")) {
                    analytics.put(key, "From", "Login");
                    analytics.put(key, "Reason", "NetworkProblem");
                }
                break;
            case CREATE_FAILED:
                if (!analytics.contains(successKey, "From")) {
                    analytics.put(key, "From", "Login");
                    analytics.put(key, "Reason", "Other");
                }
                break;
            case CREATE_VERIFICATION_ERROR:
                // Wrong code, timeout and wrong number outcomes drop any pending success event
                // before recording the failure.
                analytics.remove(successKey);
                analytics.put(key, "From", "Login");
                analytics.put(key, "Reason", "WrongCode");
                break;
            case CREATE_VERIFICATION_TIMEOUT:
            case CREATE_VERIFY_CODE_NOT_RECEIVED:
                analytics.remove(successKey);
                analytics.put(key, "From", "Login");
                analytics.put(key, "Reason", "Timeout");
                break;
            case CREATE_WRONG_NUMBER:
                analytics.remove(successKey);
                analytics.put(key, "From", "Login");
                analytics.put(key, "Reason", "WrongNumber");
                break;
            case CREATE_SUCCESS:
                analytics.put(successKey, "From", "Login");
                break;
            case BIND_NETWORK_ERROR:
                if (!analytics.contains(successKey, "From")) {
                    analytics.put(key, "From", "Bind");
                    analytics.put(key, "Reason", "NetworkProblem");
                }
                break;
            case BIND_FAILED:
                if (!analytics.contains(successKey, "From")) {
                    analytics.put(key, "From", "Bind");
                    analytics.put(key, "Reason", "Other");
                }
                break;
            case BIND_VERIFICATION_ERROR:
                analytics.remove(successKey);
                analytics.put(key, "From", "Bind");
                analytics.put(key, "Reason", "WrongCode");
                break;
            case BIND_VERIFICATION_TIMEOUT:
            case BIND_VERIFY_CODE_NOT_RECEIVED:
                analytics.remove(successKey);
                analytics.put(key, "From", "Bind");
                analytics.put(key, "Reason", "Timeout");
                break;
            case BIND_WRONG_NUMBER:
                analytics.remove(successKey);
                analytics.put(key, "From", "Bind");
                analytics.put(key, "Reason", "WrongNumber");
                break;
            // The two bind rejections listed here are recorded the same way as a bind success.
            case BIND_SUCCESS:
            case BIND_GOOGLE_ACCOUNT_HAS_MONEY:
            case BIND_FAIL_TEL_EXISTS_IN_OTHER_ACCOUNT:
                analytics.put(successKey, "From", "Bind");
                break;
            // Any other result discards every pending event and returns.
            default:
                flushEvents();
                return;
        }
    }

    public void setAuthType(SmsType authType) {
        this.authType = authType;
    }

    /**
     * Records the success event under the down-verify name for SMS or the up-verify name
     * otherwise, with From set to Login or Bind.
     */
    public void reportVerifySuccess(boolean isFromCreate) {
        Logger2.debug("addVerifySuccessFlurry(), auth type = " + authType + ", is create or bind = " + isFromCreate);
        if (authType == null) {
            return;
        }
        String key = null;
        if (authType == SmsType.SMS) {
            key = "Login_Succeed_DownVerify";
        } else {
            key = "Login_Succeed_UpVerify";
        }
        analytics.put(key, "From", isFromCreate ? "Login" : "Bind");
    }

    /**
     * Sends pending events only if there are any, then clears the type and the cache. The
     * reporting methods stay inactive until setAuthType is called again.
     */
    public void reset() {
        if (!analytics.isEmpty()) {
            analytics.flush();
        }
        authType = null;
        flushEvents();
    }
}
