/*
 * Callback for a verification outcome and the code it concerns; BaseVerifyActivity implements it.
 */
package com.zalrano.lion.prov;

public interface VerifyResultListener {
    void onVerifyResult(VerifyResult verifyResult, String verifyCode);
}
