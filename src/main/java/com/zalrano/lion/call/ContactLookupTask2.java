/*
 * Looks up the caller's contact by number on a background thread and passes the result, together
 * with the raw caller id, to the in-call notification.
 */
package com.zalrano.lion.call;

import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.CallSession;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;

class ContactLookupTask2 implements Runnable {
    private final CallSession call;
    final CallStateHandler callHandler;

    ContactLookupTask2(CallStateHandler handler, CallSession callSession){
        callHandler = handler;
        call = callSession;
    }

    @Override
    public void run(){
        // This runs on the thread started by CallStateHandler.startContactLookup, not on the
        // handler's thread.
        IContactBase contact = PhoneEngine.getInstance().getRecordService().getContactByKey(call.getCallerId(), ContactMatchType.BY_NUMBER);
        NotificationHelper.getInstance().updateInCallNotification(contact, call.getCallerId());
    }
}
