/*
 * Runnable whose run() only calls refreshCredit() on the owning register's accountStore.
 */
package com.belrino.tiger.xmpp;

class ReconnectRunnable implements Runnable
{
	final XmppRegister owner;

    ReconnectRunnable(XmppRegister xmppRegister)
    {
        super();
        this.owner = xmppRegister;
    }

    @Override
    public void run()
    {
        owner.accountStore.refreshCredit();
    }

}
