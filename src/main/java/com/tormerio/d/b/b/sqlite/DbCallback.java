/*
 * Receives the outcome of a queued database write: a numeric result or the exception that stopped
 * it.
 */
package com.tormerio.d.b.b.sqlite;

public interface DbCallback {
    void onResult(final long p0);

    void onError(final Exception p0);
}
