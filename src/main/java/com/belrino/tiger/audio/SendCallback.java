/*
 * Callback that is given the UUID of a message when it is reported as sent.
 */
package com.belrino.tiger.audio;

public interface SendCallback {
    public void onSent(String messageUuid);
}
