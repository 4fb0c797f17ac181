package com.belrino.tiger.prov;

/**
 * Runnable that calls owner.logout5 when executed.
 */
class ReloadTask implements Runnable {

    final ProvManager owner;

    ReloadTask(ProvManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.logout5();
    }
}
