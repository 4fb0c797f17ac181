/*
 * Resolves contacts by Gtalk id, email or phone number across three singleton stores
 * (localContacts, gmailContacts, phoneContacts), loads avatars through the shared PhotoLoader and
 * keeps per-key Lion flags consistent. It is a lazily built singleton, and peekInstance returns
 * null until getInstance has run. getContactByKey first tries the id recorded by
 * ContactedNumberManager and falls back to queryContacts, which checks Gtalk, email and phone
 * matches in that order and appends any dummy contact for the key. setContactFlag writes the flag
 * to the per-key table, then recomputes the derived flag of each matching local contact through
 * refreshLionStatus.
 */
package com.belrino.tiger.contacts;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ContactChangeListener;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.ContactMatchType;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.IGmailContact;
import com.belrino.tiger.api.IPhoneContact;
import com.belrino.tiger.api.TextCallback;
import com.belrino.tiger.dao.AbstractUserListDao;
import com.belrino.tiger.dao.AllContactDao;
import com.belrino.tiger.dao.ContactedNumberManager;
import com.belrino.tiger.dao.ContactType;
import com.belrino.tiger.dao.ExcludedContactsDao;
import com.belrino.tiger.dao.GmailContactDao;
import com.belrino.tiger.dao.LocalContactQuery;
import com.belrino.tiger.dao.UploadedEmailTable;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.CallLogListenerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ContactsManager implements ContactManager2 {
    /**
     * Set once by getInstance and never cleared; peekInstance reads it without synchronization.
     */
    private static ContactsManager instance = null;
    private ContactsHelper changeWatcher;

    private PhotoLoader photoLoader;
    private AllContactDao localContacts;
    private GmailContactDao gmailContacts;
    private LocalContactQuery phoneContacts;

    /**
     * Holds the TextCallback listeners that notifyListeners walks. It is separate from the
     * ContactChangeListener set kept by localContacts.
     */
    private CallLogListenerList listeners;

    private ContactsManager(Context context) {
        localContacts = AllContactDao.getInstance();
        gmailContacts = GmailContactDao.getInstance();
        phoneContacts = LocalContactQuery.getInstance();

        photoLoader = PhotoLoader.getInstance(context);
        changeWatcher = new ContactsHelper(context);
        listeners = new CallLogListenerList();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context argument.
     */
    public synchronized static ContactsManager getInstance(Context contxext) {
        if (instance == null) {
            instance = new ContactsManager(contxext);
        }
        return instance;
    }

    /**
     * Collects matches for key in the order Gtalk, email, phone. With firstOnly it returns at the
     * first hit and skips the dummy lookup. Types other than the four handled return an empty list
     * without the dummy lookup. Example: BY_EMAIL_GTALK with a Gtalk hit and firstOnly false
     * breaks out of the switch, so email matches are not added but the dummy contact for key still
     * is.
     */
    private ArrayList queryContacts(String key, ContactMatchType type,
                                    boolean firstOnly) {
        ArrayList results = new ArrayList();

        switch (type) {
            case BY_GTALK:
            case BY_EMAIL_GTALK:
                // Gtalk contacts are consulted only once getGtalkLocalId() is positive; otherwise
                // BY_EMAIL_GTALK goes straight to the email lookup.
                if (ProvManager.peekInstance().getGtalkLocalId() > 0) {
                    GmailContact contact = gmailContacts.getContactByJid(key);
                    if (contact != null) {
                        results.add(contact);

                        if (firstOnly) {
                            return results;
                        }
                        break;
                    }
                }

                // BY_GTALK stops here. BY_EMAIL_GTALK falls through into the BY_EMAIL case when no
                // Gtalk contact was found.
                if (ContactMatchType.BY_GTALK == type) {
                    break;
                }
            case BY_EMAIL: {
                ArrayList<Long> ids = LocalContactQuery.getInstance()
                    .findContactIdsByEmail(key);
                // Ids with no entry in contactMap are skipped, and results keep the order of ids
                // rather than the order of the map.
                Map<Long, PhoneContact> contactMap = phoneContacts.getContactsByIds(ids);
                for (Long contactId : ids) {
                    PhoneContact contact = contactMap.get(contactId);
                    if (contact != null) {
                        results.add(contact);
                        if (firstOnly) {
                            return results;
                        }
                    }
                }
                break;
            }
            case BY_NUMBER: {
                ArrayList<Long> ids = LocalContactQuery.getInstance()
                    .findContactIdsByPhoneNumber(key);
                Map<Long, PhoneContact> contactMap = phoneContacts.getContactsByIds(ids);
                for (Long contactId : ids) {
                    PhoneContact contact = contactMap.get(contactId);
                    if (contact != null) {
                        results.add(contact);
                        if (firstOnly) {
                            return results;
                        }
                    }
                }
                break;
            }
            default:
                return results;
        }

        // Every break reaches this point, so the dummy contact is appended after any real matches.
        // With firstOnly and no real match, it becomes the only result.
        IContactBase dummy = localContacts.findDummyContact(key);
        if (dummy != null) {
            results.add(dummy);
        }

        return results;
    }

    /**
     * Recomputes each contact's flag: true when any of its phone numbers is marked in
     * AbstractUserListDao, otherwise when any of its emails is marked in UploadedEmailTable. The
     * result is written with markLionUser2 whether true or false, so a contact can lose the flag
     * as well as gain it. An empty ids list writes nothing.
     */
    private void refreshLionStatus(ArrayList<Long> ids) {
        UploadedEmailTable table = UploadedEmailTable.getInstance();
        AbstractUserListDao userList = AbstractUserListDao.getInstance();

        for (long contactId : ids) {
            ArrayList<ContactItem> nums = phoneContacts
                    .getContactPhoneNumbers(contactId);
            boolean isLion = false;
            for (ContactItem number : nums) {
                if (userList.isLionUser(number.number)) {
                    isLion = true;
                    break;
                }
            }

            // Emails are queried only when no phone number matched, which saves the second lookup.
            if (!isLion) {
                ArrayList<ContactItem> emails = phoneContacts
                        .getContactEmails(contactId);
                for (ContactItem email : emails) {
                    if (table.isLionUser(email.number)) {
                        isLion = true;
                        break;
                    }
                }
            }

            localContacts.markLionUser2(contactId, ContactType.LOCAL_CONTACT,
                    isLion);
        }
    }

    public static ContactsManager peekInstance() {
        return instance;
    }

    @Override
    public IContactBase getContactById(long contactId) {
        // -1 is the same "no match" value that getContactId starts from.
        if (contactId == -1) {
            return null;
        }

        IContactBase contact = localContacts.getContact(contactId);
        // The IGmailContact check comes first. Gmail contacts are refreshed, phone contacts get
        // full details loaded, and any other type is returned as stored.
        if (contact instanceof IGmailContact) {
            contact = toGmailContact(contact);
        } else if (contact instanceof IPhoneContact) {
            contact = toPhoneContact(contact);
        }
        return contact;
    }


    @Override
    public IContactBase getContactByKey(String number, ContactMatchType type) {
        // The id recorded for this number takes priority. queryContacts is consulted only when
        // localContacts returns null for that id.
        long contactId = ContactedNumberManager.getInstance().getContactIdByNumber(number);

        IContactBase contact = localContacts.getContact(contactId);
        if (contact == null) {
            // firstOnly is true, so at most one real match comes back. When there is none, res may
            // hold only the dummy contact.
            ArrayList res = queryContacts(number, type, true);
            if (res != null && !res.isEmpty()) {
                contact = (IContactBase) res.get(0);
            }
        }
        return contact;
    }


    @Override
    public IPhoneContact toPhoneContact(IContactBase contact) {

        // The cast means any IContactBase that is not a PhoneContact throws ClassCastException.
        return phoneContacts.loadContactDetails((PhoneContact) contact);
    }

    @Override
    public ArrayList getAllContacts() {

        return localContacts.getAllContacts();
    }

    @Override
    public ArrayList getContactsByType(ContactMatchType type) {
        // Types without a case return this empty list.
        ArrayList result = new ArrayList();
        switch (type) {
            case BY_NUMBER:
                result = phoneContacts.getLocalPhoneContacts(true);
                break;

            case BY_EMAIL:
                result = phoneContacts.getLocalEmailContacts();
                break;

            case BY_GTALK:
                result = gmailContacts.getContactList(true);
                break;

            case BY_EMAIL_GTALK:
                // Gtalk contacts and local email contacts are merged and sorted together by
                // Collections.sort, so all their elements must be mutually Comparable.
                result = gmailContacts.getContactList(true);
                result.addAll(phoneContacts.getLocalEmailContacts());
                Collections.sort(result);
                break;

            default:
                break;
        }

        return result;
    }

    @Override
    public void loadAvatar(ImageView view, IContactBase contact, int corner) {
        // Phone contacts load by raw contact id and Gmail contacts by email address. Anything else
        // passes 0, which loadThumbnail3 treats as no photo, showing corner as the default
        // resource when it is positive.
        if (contact instanceof IPhoneContact) {
            long rawId = ((PhoneContact) contact).getRawContactId();
            photoLoader.loadThumbnail3(view, rawId, corner);
        } else if (contact instanceof IGmailContact) {
            IGmailContact gmail = (IGmailContact) contact;
            photoLoader.loadGmailThumbnail(view, gmail.getEmail());
        } else {
            photoLoader.loadThumbnail3(view, 0, corner);
        }
    }


    @Override
    public void loadAvatarSized(ImageView view, IContactBase contact,
                                int requestExtent, int defaultImageResId) {
        Logger2.log("loadPhoto(), view = " + view + ", contact = " + contact + ", request extent = " + requestExtent + ", default image res id = " + defaultImageResId);
        if (contact instanceof IPhoneContact) {
            PhoneContact pc = (PhoneContact) contact;
            // A non-empty getPhoneticName value is parsed as the photo Uri. Otherwise the raw
            // contact id is used, and with neither the default image is shown. The raw-id path
            // does not pass requestExtent.
            if (!TextUtils.isEmpty(pc.getPhoneticName())) {
                photoLoader.loadPhoto(view, Uri.parse(pc.getPhoneticName()), requestExtent, defaultImageResId);
            } else if (pc.getRawContactId() > 0) {
                photoLoader.loadThumbnail3(view, pc.getRawContactId(), defaultImageResId);
            } else {
                photoLoader.loadPhoto(view, null, requestExtent, defaultImageResId);
            }
        } else {
            photoLoader.loadPhoto(view, null, requestExtent, defaultImageResId);
        }
    }


    @Override
    public void addContactChangeListener(ContactChangeListener listener) {
        localContacts.addListener(listener);
    }

    /**
     * Synchronized on this manager, so concurrent calls deliver one number at a time; null entries
     * in listeners are skipped.
     */
    public synchronized void notifyListeners(String number) {
        Iterator<TextCallback> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            TextCallback listener = iterator.next();
            if (listener != null) {
                listener.onResult(number);
            }
        }
    }

    @Override
    public void setContactFlag(String key, boolean isLion) {
        // Keys containing '@' are handled as email or Gtalk addresses, and anything else as a
        // phone number.
        if (key.contains("@")) {
            ExcludedContactsDao dao = ExcludedContactsDao.getInstance();
            long contactId = gmailContacts.getContactIdByJid(key);
            // The Gtalk flag is written only when a Gtalk contact exists for the key and the flag
            // stored in ExcludedContactsDao differs.
            if (contactId > 0 && dao.isLionUser(key) != isLion) {
                dao.setLionUser(key, isLion);
                localContacts.markLionUser2(contactId,
                        ContactType.GTALK_CONTACT, isLion);
            }

            UploadedEmailTable table = UploadedEmailTable.getInstance();
            // Runs whether or not the Gtalk branch did anything. Every local contact with this
            // email is recomputed, but only when the stored value changes.
            if (table.isLionUser(key) != isLion) {
                table.setLionUser(key, isLion);
                ArrayList<Long> ids = phoneContacts.findContactIdsByEmail(key);
                refreshLionStatus(ids);
            }

            // The dummy contact, if any, is marked on every call, even when no stored flag
            // changed.
            IContactBase dummy2 = localContacts.findDummyContact(key);
            if (dummy2 != null) {
                localContacts.markLionUserById(dummy2.getId(), isLion);
            }
        } else {
            AbstractUserListDao dao = AbstractUserListDao.getInstance();
            // Same rule as for emails: contacts are recomputed only when the stored number flag
            // actually changes.
            if (dao.isLionUser(key) != isLion) {
                dao.setLionUser(key, isLion);
                ArrayList<Long> ids = phoneContacts.findContactIdsByPhoneNumber(key);
                refreshLionStatus(ids);
            }

            IContactBase dummy = localContacts.findDummyContact(key);
            if (dummy != null) {
                Logger2.log("markLionUser(" + key + "), is lion user = " + isLion);
                localContacts.markLionUserById(dummy.getId(), isLion);
            }
        }
    }

    /**
     * Resolves key to a stored contact id: the Gtalk contact first (only when getGtalkLocalId() >
     * 0), then the first local contact for the email or number. Returns saveDummyContact(key)
     * when nothing matched.
     */
    public long getContactId(String key) {
        long id = -1;
        if (key.contains("@")) {
            GmailContact gmail = null;
            if (ProvManager.peekInstance().getGtalkLocalId() > 0) {
                gmail = gmailContacts.getContactByJid(key);
                if (gmail != null) {
                    id = gmail.getId();
                }
            }

            if (id == -1) {
                ArrayList ids = LocalContactQuery.getInstance()
                        .findContactIdsByEmail(key);
                if (!ids.isEmpty()) {
                    // Only the first provider contact id is used, even when several contacts share
                    // the address.
                    id = localContacts.findContactId((Long) ids.get(0),
                            ContactType.LOCAL_CONTACT);
                }
            }
        } else {
            ArrayList ids = LocalContactQuery.getInstance().findContactIdsByPhoneNumber(key);
            if (!ids.isEmpty()) {
                id = localContacts.findContactId((Long) ids.get(0),
                        ContactType.LOCAL_CONTACT);
            }
        }

        // An unmatched key leads to saveDummyContact, so this lookup can write, and the returned
        // id is whatever that call yields.
        if (id == -1) {
            id = localContacts.saveDummyContact(key);
        }

        return id;
    }

    public IGmailContact toGmailContact(IContactBase contact) {
        // The cast means any IContactBase that is not a GmailContact throws ClassCastException.
        return gmailContacts.refreshContact((GmailContact) contact);
    }

    @Override
    public ArrayList getLocalContacts() {

        return localContacts.getLocalContacts();
    }

    @Override
    public ArrayList searchContacts(String key, ContactMatchType type) {
        ArrayList result;
        // Only BY_NAME_NUMBER searches; every other type returns an empty list.
        switch (type) {
            case BY_NAME_NUMBER:
                result = phoneContacts.searchLocalPhoneContacts(key);
                break;

            default:
                result = new ArrayList();
                break;
        }

        return result;
    }


    @Override
    public void removeContactChangeListener(ContactChangeListener listener) {
        localContacts.removeListener(listener);
    }

    @Override
    public ArrayList getGmailContacts() {
        return localContacts.getLionContacts();
    }

    @Override
    public ArrayList getDummyContacts() {

        return localContacts.getFavoriteContacts();
    }
}
