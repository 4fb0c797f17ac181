/*
 * Holds one media event's name and arguments until the session handler runs it, then passes both
 * to the session's handleMediaEvent2.
 */
package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;

class MediaEventTask implements Runnable {

    final MediaEventDispatcher dispatcher;
    private final String eventName;
    private final NgnEventArgs eventArgs;

    MediaEventTask(MediaEventDispatcher dp, String name, NgnEventArgs args) {
        this.dispatcher = dp;
        this.eventName = name;
        this.eventArgs = args;
    }

    @Override
    public void run() {
        dispatcher.session.handleMediaEvent2(this.eventName, this.eventArgs);
    }
}
