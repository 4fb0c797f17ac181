/*
 * Second half of relay setup, run on the call's timeoutHandler after RelayServerTask has called
 * session.t(). It sets the session's f(), q(), r() and s() values as the TURN server of the NAT
 * context. It then registers that context with the media service under the call's mediaSessionId,
 * read when run executes.
 */
package com.belrino.tiger.xmpp;

import org.fenvavia.ngn.model.MsNatContext;
import org.fenvavia.ngn.services.INgnMediaService;

import com.tormerio.log.Logger2;

class RelayServerCompletedTask implements Runnable {
    final RelayServerTask task;
    
    private final org.b.b.c.t session;
    private final MsNatContext context;
    private final INgnMediaService mediaService;
    
    RelayServerCompletedTask(RelayServerTask task, org.b.b.c.t session, MsNatContext context,
            INgnMediaService mediaService) {
        this.task = task;
        this.session = session;
        this.context = context;
        this.mediaService = mediaService;
    }

    @Override
    public void run() {
        Logger2.debug("onJingleInfoQueryCompleted(), after jingleInfo.requestRelayServer(), " 
                + "turn ip = " + session.f() + ", turn port = " + session.q() 
                + ", user name = " + session.r());
        context.setTURNServer(session.f(), session.q(), session.r(), session.s());
        mediaService.addUpdateRelayContextWithSessionId(task.call.mediaSessionId, context);
    }
}
