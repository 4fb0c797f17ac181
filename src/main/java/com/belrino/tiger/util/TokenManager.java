/*
 * Caches one transfer token per account id and action, and lets only one fetch per key run at a
 * time. fetchToken either returns the cached token, queues the caller's runnable while another
 * thread fetches, or fetches itself. The fetch runs outside the lock so other keys are not
 * blocked, and the result is stored and the queued runnables resubmitted under the lock.
 * setTokenExpired clears a cached token so the next fetchToken fetches again.
 */
package com.belrino.tiger.util;

import com.tormerio.log.Logger;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class TokenManager {
    final MediaFileLoaderManager manager;
    private ConcurrentHashMap entries;

    public TokenManager(MediaFileLoaderManager manager) {
        this.manager = manager;
        this.entries = new ConcurrentHashMap();
    }

    private Object buildKey(String accountId, int action) {
        // The key is a List of the account id and the action, so each pair maps to its own entry.
        return Arrays.asList(accountId, action);
    }

    public LoadResult fetchToken(String accountId, int action, String region, Runnable runnable) {
        Logger.debug("fetchTvmToken() start, to account id = " + accountId + ", action = " + action + ", runnable = " + runnable);

        LoadResult result = new LoadResult(this.manager);
        TokenEntry entry;
        synchronized (this) {
            Logger.debug("fetchTvmToken(), in 1st synchronized() start, thread id = " + Thread.currentThread().getId());
            Object key = buildKey(accountId, action);
            entry = (TokenEntry) this.entries.get(key);
            if (entry == null) {
                entry = new TokenEntry(this);
                this.entries.put(key, entry);
            }

            // Queued callers get success with a null token. They are not given a result but are
            // re-executed by notifyWaiters once the current fetch ends.
            if (entry.fetching) {
                entry.addWaiter(runnable);
                result.success = true;

                Logger.debug("fetchTvmToken(), in 1st synchronized() add runnable, thread id = " + Thread.currentThread().getId());
                return result;
            }

            if (entry.token != null) {
                result.token = entry.token;
                result.success = true;

                Logger.debug("fetchTvmToken(), in 1st synchronized() already exist, thread id = " + Thread.currentThread().getId());
                return result;
            }

            // Claiming the fetch under the lock makes later callers for this key queue instead of
            // fetching in parallel.
            entry.fetching = true;

            Logger.debug("fetchTvmToken(), in 1st synchronized() end, thread id = " + Thread.currentThread().getId());
        }

        TokenInfo token = manager.getTvmTokenData(accountId, action, region);

        Logger.debug("fetchTvmToken(), token info fetched = " + token);

        synchronized (this) {
            Logger.debug("fetchTvmToken(), in 2nd synchronized() start, thread id = " + Thread.currentThread().getId());
            // A null token is stored too, and fetching is cleared. Resubmitted waiters then find
            // no token, and the first of them starts a new fetch.
            entry.token = token;
            entry.fetching = false;
            entry.notifyWaiters();
            Logger.debug("fetchTvmToken(), in 2nd synchronized() end, thread id = " + Thread.currentThread().getId());
        }

        result.token = token;
        // A null token from getTvmTokenData makes the result a failure.
        result.success = (token != null);

        Logger.debug("fetchTvmToken() end, result = " + result);
        return result;
    }

    public boolean setTokenExpired(String accountId, int action, Runnable runnable) {
        Logger.debug("setTvmTokenExpired(), to account id = " + accountId + ", action = " + action + ", runnable = " + runnable);
        synchronized (this) {
            Logger.debug("setTvmTokenExpired(), in synchronized() start, thread id = " + Thread.currentThread().getId());
            Object key = buildKey(accountId, action);
            TokenEntry entry = (TokenEntry) this.entries.get(key);
            if (entry == null) {
                entry = new TokenEntry(this);
                this.entries.put(key, entry);
            }

            // Returns false when a fetch is already running. The runnable is queued and must not
            // be resubmitted by the caller, since that fetch will supply the token.
            if (entry.fetching) {
                entry.addWaiter(runnable);

                Logger.debug("setTvmTokenExpired(), in synchronized() add runnable, thread id = " + Thread.currentThread().getId());
                return false;
            }

            entry.token = null;

            Logger.debug("setTvmTokenExpired(), in synchronized() end, thread id = " + Thread.currentThread().getId());
            return true;
        }
    }
}
