/*
 * Runnable that calls syncProfile on the XmppManager2 singleton with the string returned by d() on
 * the owning register's connection.
 */
package com.belrino.tiger.xmpp;

class PresenceSyncRunnable implements Runnable
{
	final XmppRegister owner;

    PresenceSyncRunnable(XmppRegister xmppRegister)
    {
        super();
        this.owner = xmppRegister;
    }

    @Override
    public void run()
    {
        XmppManager2.getInstance().syncProfile(owner.getConnection().d());
    }
}
