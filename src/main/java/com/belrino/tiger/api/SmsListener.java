/*
 * Callbacks for SMS work: fetched batches with a completion flag, sent messages, errors by SmsType
 * and SmsError, and account results.
 */
package com.belrino.tiger.api;

import java.util.ArrayList;

public abstract interface SmsListener {
    public abstract void onSmsFetched(ArrayList messages, boolean complete);

    public abstract void onSmsSent(SmsType smsType, String address, String content);

    public abstract void onSmsError(SmsType smsType, SmsError error);

    public abstract void onAccountResult(Account account, AccountResult result);
}
