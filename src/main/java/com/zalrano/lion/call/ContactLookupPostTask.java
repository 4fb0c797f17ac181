/*
 * ContactLookupTask posts this through the activity's handler, so displayContactInfo runs on that
 * handler's thread once a contact was found.
 */
package com.zalrano.lion.call;

import com.belrino.tiger.api.CallSession;

class ContactLookupPostTask implements Runnable
{
	final ContactLookupTask lookupTask;
	private final CallSession call;

	ContactLookupPostTask(ContactLookupTask lookupTask, CallSession call)
	{
		this.lookupTask = lookupTask;
		this.call = call;
	}

	public void run()
	{
		this.lookupTask.activity.displayContactInfo(this.call);
	}
}
