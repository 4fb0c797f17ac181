/*
 * Gtalk half of a two-part login. run() calls the register's connectionHelper.login5 and stores
 * the result as gtalkResult in a LoginState that it shares with LoginRunnable, which fills
 * gvoiceResult in the same object. This task reports to onLoginResult only when gvoice login is
 * not required or the gvoice result has already arrived.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.GtalkAccount;

class GtalkLoginRunnable
    implements Runnable
{
    final XmppRegister owner;
    private final LoginState state;
    private final String username;
    private final String password;
    private final boolean requireGvoiceLogin;
    private final GtalkAccount account;
    private final PresenceStatus status;
    private final boolean sendPresence;
    private final boolean showError;

    GtalkLoginRunnable(XmppRegister xmppRegister, LoginState state, String username, String password,
            boolean requireGvoiceLogin, GtalkAccount account, PresenceStatus status, boolean sendPresence,
            boolean showError)
    {
        super();
        this.owner = xmppRegister;
        this.state = state;
        this.username = username;
        this.password = password;
        this.requireGvoiceLogin = requireGvoiceLogin;
        this.account = account;
        this.status = status;
        this.sendPresence = sendPresence;
        this.showError = showError;
    }

    @Override
    public void run()
    {
        state.gtalkResult = owner.connectionHelper.login5(username, password);
        Logger2.log("doLogin(), gtalk login result = " + state.gtalkResult);
        // With requireGvoiceLogin false, the result is reported at once. With it true and
        // gvoiceResult still null, reporting is left to LoginRunnable, which checks gtalkResult
        // after it has stored its own result.
        if (!requireGvoiceLogin || (null != state.gvoiceResult))
        {
            owner.onLoginResult(state, account, status, requireGvoiceLogin, sendPresence, showError);
        }
    }

}
