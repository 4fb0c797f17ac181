/*
 * Runnable that passes a stored exception to a DbCallback's onError; SqliteCacheHelper posts it to
 * the caller's Handler, so the error arrives on that handler's thread.
 */
package com.tormerio.d.b.b.sqlite;

class FailureTask implements Runnable {

    final SqliteCacheHelper owner;
    private final DbCallback callback;
    private final Exception error;

    FailureTask(final SqliteCacheHelper owner, final DbCallback callback, final Exception e) {
        this.owner = owner;
        this.callback = callback;
        this.error = e;
    }

    @Override
    public void run() {
        this.callback.onError(this.error);
    }
}
