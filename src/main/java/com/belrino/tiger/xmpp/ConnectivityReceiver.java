/*
 * BroadcastReceiver tied to an XmppRegister that acts only on
 * ConnectivityManager.CONNECTIVITY_ACTION broadcasts. When the active network reports connected,
 * it calls the register's loginContinuously(). In every other case it calls
 * GmailContactDao.setAllOffline().
 */
package com.belrino.tiger.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tormerio.log.Logger2;
import com.belrino.tiger.dao.GmailContactDao;

class ConnectivityReceiver extends BroadcastReceiver
{
    final XmppRegister owner;

    ConnectivityReceiver(XmppRegister xmppregister)
    {
        super();
        owner = xmppregister;
    }

    public void onReceive(Context context, Intent intent)
    {
        String intentAction = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intentAction))
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or a null active network goes to the else branch, the
            // same as a network that is present but not connected.
            if (null != connectivityManager &&
                null != connectivityManager.getActiveNetworkInfo() &&
                connectivityManager.getActiveNetworkInfo().isConnected())
            {
                Logger2.log("onReceive(), connect status changed to CONNECTED");
                owner.loginContinuously();
            } else
            {
                Logger2.log("onReceive(), connect status changed to NOT CONNECTED");
                GmailContactDao.getInstance().setAllOffline();
            }
        }
    }
}
