/*
 * Gvoice half of the two-part login. run() calls the register's accountStore.login3 with the
 * credentials and account, and stores the result as gvoiceResult in the LoginState it shares with
 * GtalkLoginRunnable. If the gtalk result is already there, it posts a LoginResultRunnable to the
 * gtalk handler, so the combined result is reported on that handler's thread.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.GtalkAccount;

/**
 * login thread runnable.
 */
class LoginRunnable
    implements Runnable
{
    final XmppRegister owner;
    private final LoginState state;
    private final String username;
    private final String password;
    private final GtalkAccount account;
    private final PresenceStatus status;
    private final boolean sendPresence;
    private final boolean reconnect;
    private final boolean showError;

    LoginRunnable(XmppRegister xmppRegister, LoginState state, String username, String password,
            GtalkAccount account, PresenceStatus status, boolean sendPresence, boolean reconnect,
            boolean showError)
    {
        super();
        this.owner = xmppRegister;
        this.state = state;
        this.username = username;
        this.password = password;
        this.account = account;
        this.status = status;
        this.sendPresence = sendPresence;
        this.reconnect = reconnect;
        this.showError = showError;
    }

    @Override
    public void run()
    {
        state.gvoiceResult = owner.accountStore.login3(username, password, account);
        Logger2.log("doLogin(), gvoice login result = " + state.gvoiceResult);
        // If gtalkResult is still null, the report is left to GtalkLoginRunnable, which checks
        // gvoiceResult after storing its own result. Posting runs onLoginResult through the
        // handler instead of directly on this thread.
        if (null != state.gtalkResult)
        {
            LoginResultRunnable task = new LoginResultRunnable(this, state, account, status, sendPresence,
                    reconnect, showError);
            owner.gtalkManager.getGtalkHandler().post(task);
        }
    }

}
