package com.belrino.tiger.xmpp;

/**
 * Holds the vcard data fetched for a contact.
 */
class VCardData
{
    VCardData(XmppManager2 xmppManager) {
		this.owner = xmppManager;
	}
	/**
	 * The public fields start null and are passed on as they are by readers such as
	 * VCardFetchTask.
	 */
	final XmppManager2 owner;
    public String email;
    public String nickName;
    public byte[] photo;
}
