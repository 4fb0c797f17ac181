/*
 * Runs as a separate thread only to hop straight back: run posts one task to MpService's handler
 * that hands the action, message and request id to the listener.
 */
package mp;

import billing.core.HttpAction;
import billing.core.Message2;

/**
 * Hands the result of one HTTP payment step to MpService's listener on the main thread.
 */
class ActionResultThread extends Thread {

    final MpService service;
    final Message2 message;
    final HttpAction action;
    final int requestId;

    ActionResultThread(MpService service, Message2 message, HttpAction action, int requestId) {
        this.service = service;
        this.message = message;
        this.action = action;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        service.handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when it is posted, so a
                // listener cleared in between receives nothing.
                if (service.listener != null) {
                    service.listener.onActionResult(action, message, requestId);
                }
            }
        });
    }
}
