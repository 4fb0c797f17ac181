/*
 * Listener for changes to message records, for the start of a call log and for a finish event.
 */
package com.belrino.tiger.api;

public interface MessageListener2 {

    public boolean onMessageChanged(MessageRecord record);

    public void onCallLogStart();

    public void onFinish();
}
