/*
 * Plain holder bound to an XmppRosterHelper, with public phoneNumber, displayName and verified
 * fields and no checks on them.
 */
package com.belrino.tiger.xmpp;

class ProfileInfo
{
	final XmppRosterHelper owner;

    ProfileInfo(XmppRosterHelper xmppRosterHelper)
    {
        super();
        this.owner = xmppRosterHelper;
    }

    public String phoneNumber;
    public String displayName; 
    public boolean verified;
}
