/*
 * Clears the owner's scheduled flag and then refreshes it, so refresh runs with no pending run
 * marked.
 */
package com.zalrano.lion.call;

class ResetRunnable implements Runnable {
    final CallAudioController owner;

    ResetRunnable(CallAudioController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scheduled = false;
        owner.refresh();
    }
}
