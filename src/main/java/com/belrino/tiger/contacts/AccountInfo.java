/*
 * Holds an account's name, address and primary flag, linked to the ContactSyncThread passed at
 * construction.
 */
package com.belrino.tiger.contacts;

 class AccountInfo
{
	final ContactSyncThread owner;
	public String name;
	public String address;
	public boolean primary;

	public AccountInfo(ContactSyncThread contactSyncThread, String name, String address, boolean primary)
	{
		owner = contactSyncThread;
		this.name = name;
		this.address = address;
		this.primary = primary;
	}
}
