/*
 * Push intent service that passes an empty name to its base class.
 */
package com.tormerio.apps.framework.sub;

import com.tormerio.alert.PushIntentService;

public class APPPushAlert extends PushIntentService {

    public APPPushAlert() {
        super("");
    }
}
