/*
 * Holds the per-key token state for TokenManager: the cached token, whether a fetch is in
 * progress, and the tasks waiting for it. It has no locking of its own; TokenManager touches it
 * only inside its synchronized blocks.
 */
package com.belrino.tiger.util;

import java.util.ArrayList;

class TokenEntry {
    final TokenManager owner;
    TokenInfo token;
    boolean fetching;
    private ArrayList waiters;

    TokenEntry(TokenManager owner) {
        this.owner = owner;
    }

    private boolean hasWaiters() {
        return this.waiters != null && !this.waiters.isEmpty();
    }

    public void notifyWaiters() {
        if (hasWaiters()) {
            for (Runnable loader : (ArrayList<Runnable>) this.waiters) {
                this.owner.manager.executor.execute(loader);
            }

            this.waiters.clear();
        }
    }

    public void addWaiter(Runnable loader) {
        if (this.waiters == null) {
            this.waiters = new ArrayList();
        }

        this.waiters.add(loader);
    }
}
