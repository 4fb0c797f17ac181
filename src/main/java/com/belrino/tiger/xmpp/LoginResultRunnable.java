/*
 * Carries a finished login's LoginState and options from LoginRunnable to the gtalk handler, where
 * run() passes them to the parent register's onLoginResult. Its fields are final references. The
 * LoginState they point to is the mutable object that both login tasks fill.
 */
package com.belrino.tiger.xmpp;

import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.GtalkAccount;

class LoginResultRunnable implements Runnable
{
	final LoginRunnable parent;
	private final LoginState state;
	private final GtalkAccount account;
	private final PresenceStatus status;
	private final boolean sendPresence;
	private final boolean reconnect;
	private final boolean showError;

    LoginResultRunnable(LoginRunnable loginRunnable, LoginState state, GtalkAccount account, PresenceStatus status,
            boolean sendPresence, boolean reconnect, boolean showError)
    {
        super();
        this.parent = loginRunnable;
        this.state = state;
        this.account = account;
        this.status = status;
        this.sendPresence = sendPresence;
        this.reconnect = reconnect;
        this.showError = showError;
    }

    @Override
    public void run()
    {
        parent.owner.onLoginResult(state, account, status, sendPresence, reconnect, showError);
    }
}
