/*
 * First half of relay setup: run calls session.t() on whatever thread executes the task, then
 * posts RelayServerCompletedTask to timeoutHandler. The context is therefore updated only after
 * t() has returned, and on that handler's thread.
 */
package com.belrino.tiger.xmpp;

import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.ngn.services.INgnMediaService;

class RelayServerTask implements Runnable {
    final CallSession call;
    
    private final org.b.b.c.t session;
    private final MsNatContext context;
    private final INgnMediaService mediaService;
    
    RelayServerTask(CallSession call, org.b.b.c.t session, MsNatContext context,
            INgnMediaService mediaService) {
        this.call = call;
        this.session = session;
        this.context = context;
        this.mediaService = mediaService;
    }
    
    @Override
    public void run() {
        session.t();
        call.timeoutHandler.post(new RelayServerCompletedTask(this, session, context, mediaService));
    }
}
