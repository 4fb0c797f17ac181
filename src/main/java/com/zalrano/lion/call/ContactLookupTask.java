/*
 * Looks up a contact by the call's caller id, matching by number, and stores it in the activity's
 * contact field; it posts ContactLookupPostTask to show the contact only when one is found.
 */
package com.zalrano.lion.call;

import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.CallSession;

class ContactLookupTask implements Runnable
{
	final CallActivity activity;
	private final CallSession call;

	ContactLookupTask(CallActivity callActivity, CallSession session)
	{
		this.activity = callActivity;
		this.call = session;
	}

	public void run()
	{
		this.activity.contact = this.activity.avatarLoader.getContactByKey(this.call.getCallerId(), ContactMatchType.BY_NUMBER);
		// A null result still overwrites any contact stored earlier.
		if (this.activity.contact != null) {
			this.activity.callHandler.post(new ContactLookupPostTask(this, this.call));
		}
	}
}
