/*
 * Deletes, on the owner's database, the messages whose account is either of the current account
 * ids read from ProvManager at run time and whose number belongs to the contact in
 * contacted_numbers, then logs the row count.
 */
package com.belrino.tiger.dao;

import com.tormerio.log.Logger2;
import com.belrino.tiger.prov.ProvManager;

/**
 * Runnable that deletes every message of one contact kept under the current accounts.
 */
class DeleteContactMessagesTask implements Runnable {

    final MessageStore owner;
    final long contactId;

    DeleteContactMessagesTask(MessageStore owner, long contactId) {
        this.owner = owner;
        this.contactId = contactId;
    }

    @Override
    public void run() {
        // The ids are bound as strings in the order the three placeholders appear.
        int count = owner.db.delete("messages", "(account_id=? or account_id=?) and number_id in ("
                        + "SELECT number_id FROM contacted_numbers WHERE contact_id=?)",
                new String[]{String.valueOf(ProvManager.peekInstance().getAccountLocalId()),
                        String.valueOf(ProvManager.peekInstance().getGtalkLocalId()), String.valueOf(contactId)});
        Logger2.debug("DeleteContactMessagesTask, deleted " + count + " messages of contact " + contactId);
    }
}
