/*
 * Holds an SmsSender outcome as a CallResultCode and an int code, null and 0 until assigned;
 * toString prints both.
 */
package com.belrino.tiger.xmpp;

class ResultInfo {
    public CallResultCode result;
    public int code;
    
    final SmsSender owner;
    
    ResultInfo(SmsSender owner) {
        this.owner = owner;
    }
    
    @Override
    public String toString() {
        return " result = " + result + ", code = " + code;
    }
}
