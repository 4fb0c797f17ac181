/*
 * Push receiver service whose no-argument constructor passes an empty name, while the other
 * forwards the given name to the base.
 */
package com.tormerio.apps.framework.sub;

import com.tormerio.push.gcm.PushReceiverService;

public class APPPushReceiver extends PushReceiverService {

    public APPPushReceiver() {
        super("");
    }

    public APPPushReceiver(String name) {
        super(name);
    }
}
