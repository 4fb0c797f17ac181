package com.belrino.tiger.util;

import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.dao.CallLogManager;

/**
 * Writes one call session into the call log through CallLogManager when run; MessageHandler starts
 * it on its own thread.
 */
class RequestRunnable implements Runnable {
    final MessageHandler handler;
    private final CallSession task;

    RequestRunnable(MessageHandler handler, CallSession task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public void run() {
    	CallLogManager.getInstance().insertCall(task);
    }
}
