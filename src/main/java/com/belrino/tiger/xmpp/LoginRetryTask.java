/*
 * Runs one automatic login for the stored account on the gtalk handler thread. If the register is
 * OFFLINE afterwards and the network is still up, it reposts itself a minute later.
 * XmppRegister.loginContinuously creates and posts it.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import com.belrino.tiger.api.PresenceStatus;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.util.PhoneNumberUtils;

class LoginRetryTask implements Runnable {
    final XmppRegister manager;
    private final GtalkAccount account;
    private final String username;
    private final String password;

    LoginRetryTask(XmppRegister manager, GtalkAccount account, String name, String passwd) {
        this.manager = manager;
        this.account = account;
        username = name;
        password = passwd;
    }

    @Override
    public void run() {
        // An empty display name sets both the gvoice-login flag and the account-result flag. The
        // last argument is false, so onLoginResult reports reason code 0 for failures.
        boolean needReturnAccount = TextUtils.isEmpty(account.getDisplayName());
        manager.login(username, password, null, needReturnAccount, needReturnAccount, false);

        // if login failed, try again after 60 seconds
        if (PresenceStatus.OFFLINE == manager.status) {
            // if there is still network connection, try again
            if (PhoneNumberUtils.isNetworkAvailable(manager.gtalkManager.getContext())) {
                // Checked right after login returns: login queues its gtalk step behind this task
                // on the same handler, so that step has not run yet. There is no retry limit;
                // attempts repeat every 60,000 ms.
                manager.gtalkManager.getGtalkHandler().postDelayed(this, 60 * 1000);
            }
        }
    }
}
