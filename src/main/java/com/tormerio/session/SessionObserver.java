package com.tormerio.session;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the framework's session observer. A new session (argument 0) clears the per-session
 * state before the subclass handles it.
 */
public abstract class SessionObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof Long && (Long) data == 0L) {
            SessionState.alertShown = false;
        }
    }
}
