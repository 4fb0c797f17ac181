/*
 * Carries payment code, user id and the failed attempt's count from verifyInvoice to RetryHandler
 * via Message.obj; the handler increments the count in place.
 */
package com.tormerio.virtualcurrency.billing;

class RetryMessage {
    final FortumoPaymentManager manager;
    String paymentCode;
    int retryCount;
    String userId;

    public RetryMessage(FortumoPaymentManager manager, String paymentCode, String userId, int retryCount) {
        this.manager = manager;
        this.paymentCode = paymentCode;
        this.userId = userId;
        this.retryCount = retryCount;
    }
}
