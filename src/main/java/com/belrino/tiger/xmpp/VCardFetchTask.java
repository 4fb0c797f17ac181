/*
 * Fetches one user's vcard through fetchProfile on the presence listener's owner. When a profile
 * comes back, it stores the nickname, email and photo with GtalkVcardDao, renames the saved
 * GmailContact with that jid to the nickname, saves it and refreshes the photo loader's cache. A
 * null profile does nothing.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.contacts.GmailContact;
import com.belrino.tiger.contacts.PhotoLoader;
import com.belrino.tiger.dao.GmailContactDao;
import com.belrino.tiger.dao.GtalkVcardDao;

class VCardFetchTask implements Runnable
{

    VCardFetchTask(final PresenceListener presenceListener, final String userName) {
        this.owner = presenceListener;
        this.userName = userName;
    }

    final PresenceListener owner;
    private final String userName;

    @Override
    public void run() {
        final VCardData profile = this.owner.owner.fetchProfile(this.userName);

        if(null != profile) {

            Logger2.log("processPacket(), fetch gtalk vcard, user name = " + this.userName);

            // update cached vcard information.
            GtalkVcardDao.getInstance().saveVcard(userName, profile.nickName,profile.email,profile.photo);

            // update saving contact
            GmailContact savingContact = GmailContactDao.getInstance().getContactByJid(userName);
            // When no contact is saved under this jid, only the vcard cache is updated.
            if(savingContact != null) {
                savingContact.setDisplayName(profile.nickName);
                savingContact.saveToDatabase();
                PhotoLoader.peekInstance().refreshCache();
            }
        }
    }
}
