/*
 * Forwards each media event of a call onto the session's handler, so handleMediaEvent2 runs on
 * that handler's thread in posting order.
 */
package com.belrino.tiger.sip;

import org.fenvavia.ngn.events.NgnEventArgs;
import org.fenvavia.ngn.services.INgnMediaService;

class MediaEventDispatcher implements INgnMediaService.IMediaEventListener {

    final CallSession session;

    MediaEventDispatcher(CallSession callSession) {
        this.session = callSession;
    }

    @Override
    public void onMediaEvent(String type, NgnEventArgs args) {
        session.handler.post(new MediaEventTask(this, type, args));
    }
}
