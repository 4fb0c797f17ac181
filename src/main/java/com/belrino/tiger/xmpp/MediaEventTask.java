/*
 * Runnable that carries one media event's session id and arguments, captured at construction, to
 * CallSession.handleMediaEvent. Tasks run on timeoutHandler in the order MediaEventForwarder
 * posted them.
 */
package com.belrino.tiger.xmpp;

import org.fenvavia.ngn.events.NgnEventArgs;

class MediaEventTask implements Runnable {
    final MediaEventForwarder listener;
    
    private final String sessionId;
    private final NgnEventArgs argc;
    
    MediaEventTask(MediaEventForwarder listener, String sessionId, NgnEventArgs argc) {
        this.listener = listener;
        this.sessionId = sessionId;
        this.argc = argc;
    }
    
    @Override
    public void run() {
        listener.call.handleMediaEvent(sessionId, argc);
    }
}
