/*
 * Runnable posted by postSetup that, when run, calls release on the manager's current store
 * service.
 */
package com.tormerio.virtualcurrency;

class SetupTask implements Runnable {
    final PurchaseManager manager;

    SetupTask(PurchaseManager manager) { this.manager = manager; }

    @Override
    public void run() {
        manager.billingHelper.release();
    }
}
