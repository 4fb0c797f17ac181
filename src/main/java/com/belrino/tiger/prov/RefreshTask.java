/*
 * Runnable that calls owner.refreshAccount when run.
 */
package com.belrino.tiger.prov;

class RefreshTask implements Runnable {

    final ProvManager owner;

    RefreshTask(ProvManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.refreshAccount();
    }
}
