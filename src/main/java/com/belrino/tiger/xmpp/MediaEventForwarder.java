/*
 * Receives media events on whatever thread the media service raises them and reposts each to the
 * call's timeoutHandler, so handleMediaEvent runs on that handler's thread.
 */
package com.belrino.tiger.xmpp;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.services.INgnMediaService;

class MediaEventForwarder implements INgnMediaService.IMediaEventListener {
    final CallSession call;
    
    MediaEventForwarder(CallSession call) {
        this.call = call;
    }
    
    @Override
    public void onMediaEvent(String sessionId, NgnEventArgs argc) {
        call.timeoutHandler.post(new MediaEventTask(this, sessionId, argc));
    }
}
