/*
 * Carries a purchase outcome as a result code, a message and an identifier, and toString prints
 * them together with the success flag. The no-argument constructor leaves the code and identifier
 * at 0, which isSuccess2 reports as success.
 */
package com.tormerio.iap.purchase;

public class PurchaseResult {
    // 0 means success
    protected int resultCode;
    protected String message;
    protected int identifier = 0;

    public PurchaseResult() {

    }

    public PurchaseResult(int resultCode, String message, int identifier) {
        this.resultCode = resultCode;
        this.message = message;
        this.identifier = identifier;
    }

    public int getResultCode() {
        return resultCode;
    }

    public int getIdentifier() {
        return this.identifier;
    }

    public boolean isSuccess2() {
        return resultCode == 0;
    }

    public String toString() {
        return "isSuccess():" + isSuccess2() + "  Identify: "
                + identifier + "  ResultCode: " + resultCode + "  IabResultMessage: " + message;
    }
}
