/*
 * Runs AppFramework.loadConfigAndAlerts on its own thread, so startService can go on without
 * waiting for remote config and alerts to load.
 */
package com.tormerio.app.framework;

import com.tormerio.log.Logger2;

class StartupLoaderThread extends Thread {
    final AppFramework framework;

    StartupLoaderThread(AppFramework framework) {
        super();
        this.framework = framework;
    }

    @Override
    public void run() {
        Logger2.debug("start remoteconfig and alert loading async.");
        framework.loadConfigAndAlerts();
    }

}
