/*
 * Contract for managing the signed-in account: refresh it, bind or verify an address of a given
 * AddressType, log out, and send SMS of a given SmsType. Callers register SmsListener objects to
 * receive the SMS and account results.
 */
package com.belrino.tiger.api;

public abstract interface AccountService {
    public abstract void refresh();

    public abstract Account getAccount();

    public abstract void bindAccount(AddressType addressType, String address, SmsType smsType, String code);

    public abstract void logout();

    public abstract void verifyAccount(AddressType addressType, String address, boolean force);

    public abstract void addSmsListener(SmsListener listener);

    public abstract void removeSmsListener(SmsListener listener);

    public abstract void sendSms(SmsType smsType, String address);
}
