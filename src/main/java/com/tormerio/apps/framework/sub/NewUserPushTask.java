/*
 * Runnable for a new-user push. It flags the pushed "Number" as a contact in the record service,
 * then looks up a contact by that number and shows a new-contact notification when one is found.
 */
package com.tormerio.apps.framework.sub;

import android.os.Bundle;

import com.tormerio.log.Logger;
import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;

class NewUserPushTask implements Runnable {
    private final Bundle bundle;
    final APPPushMsgProcedure procedure;

    NewUserPushTask(APPPushMsgProcedure procedure, Bundle bundle) {
        this.procedure = procedure;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // The flag is set before the lookup and stays set even when no matching contact is found.
        PhoneEngine.getInstance().getRecordService().setContactFlag(bundle.getString("Number"), true);

        IContactBase baseContact = PhoneEngine.getInstance().getRecordService().getContactByKey(bundle.getString("Number"), ContactMatchType.BY_NUMBER);
        if (baseContact == null) {
            Logger.verbose("handleNewUserPushMsg(), do not find same number contact");
            return;
        }
        NotificationHelper.getInstance().updateNewContactNotification(baseContact);
    }
}
