/*
 * Reads the device address book through ContentResolver queries on the Contacts, Phone, Email and
 * RawContacts tables, and turns the rows into the app's contact types, lists and lookup maps. A
 * lazily created singleton holds the Context and resolver that every query uses. Each method opens
 * its own cursor, walks it once and closes it in a finally block. A null cursor gives an empty
 * result, except in loadContactDetails, getContactsByIds and getRawContactMap, which return null.
 * On HONEYCOMB and later the projections add PHOTO_URI. Phone numbers are checked against lists
 * from AbstractUserListDao, and email addresses against UploadedEmailTable.
 */
package com.belrino.tiger.dao;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.contacts.ContactSortEntry;
import com.belrino.tiger.contacts.ContactSource;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@SuppressLint("InlinedApi")
public class LocalContactQuery {
    /**
     * Columns for the phone filter search on older APIs; it omits PHOTO_URI, which
     * searchLocalPhoneContacts reads only when that column's index is positive.
     */
    @SuppressLint("InlinedApi")
    private static final String[] phoneFilterProjectionLegacy = new String[] {
        Phone._ID,
        Phone.CONTACT_ID,
        Phone.TYPE,
        Phone.NUMBER,
        Phone.LABEL,
        Contacts.DISPLAY_NAME,
        Contacts.PHOTO_ID,
        Phone.NORMALIZED_NUMBER,
    };

    /**
     * Same as the legacy filter columns plus PHOTO_URI, chosen on HONEYCOMB and later.
     */
    @SuppressLint("InlinedApi")
    private static final String[] phoneFilterProjection = new String[] {
        Phone._ID,
        Phone.CONTACT_ID,
        Phone.TYPE,
        Phone.NUMBER,
        Phone.LABEL,
        Contacts.DISPLAY_NAME,
        Contacts.PHOTO_ID,
        Contacts.PHOTO_URI,
        Phone.NORMALIZED_NUMBER,
    };

    /**
     * Contact-row columns used by loadContactDetails and getContactsByIds before HONEYCOMB;
     * HAS_PHONE_NUMBER is read to drop contacts without numbers.
     */
    private final String[] contactProjectionLegacy = new String[] {
            Contacts._ID,
          Contacts.DISPLAY_NAME,
          Contacts.PHOTO_ID,
          Contacts.SORT_KEY_ALTERNATIVE,
          Contacts.HAS_PHONE_NUMBER,
          Contacts.LOOKUP_KEY,
    };


    /**
     * PHOTO_URI is last here, so its index is positive and passes the > 0 checks in the readers.
     */
    private final String[] contactProjection = new String[] {
            Contacts._ID,
          Contacts.DISPLAY_NAME,
          Contacts.PHOTO_ID,
          Contacts.SORT_KEY_ALTERNATIVE,
          Contacts.HAS_PHONE_NUMBER,
          Contacts.LOOKUP_KEY,
          Contacts.PHOTO_URI,
    };

    /**
     * Phone data columns for getLocalPhoneContacts on older APIs; the contact-level columns come
     * from the contact joined to each phone row.
     */
    private final String[] phoneDataProjectionLegacy = new String[] {
        Phone.CONTACT_ID, Contacts.DISPLAY_NAME,
        Phone.NUMBER, Contacts.SORT_KEY_ALTERNATIVE,
        Phone.TYPE, Phone.LABEL, Contacts.PHOTO_ID
        };

    /**
     * getLocalPhoneContacts reads PHOTO_URI from this array without an index check, so the column
     * must stay in it.
     */
    private final String[] phoneDataProjection = new String[] {
            Phone.CONTACT_ID, Contacts.DISPLAY_NAME,
            Phone.NUMBER, Contacts.SORT_KEY_ALTERNATIVE,
            Phone.TYPE, Phone.LABEL, Contacts.PHOTO_ID, Contacts.PHOTO_URI
            };

    /**
     * Email data columns for getLocalEmailContacts on older APIs.
     */
    private final String[] emailDataProjectionLegacy = new String[] {
        Email.CONTACT_ID, Contacts.DISPLAY_NAME,
        Email.ADDRESS, Contacts.SORT_KEY_ALTERNATIVE,
        Email.TYPE, Email.LABEL, Contacts.PHOTO_ID
        };

    private final String[] emailDataProjection = new String[] {
            Email.CONTACT_ID, Contacts.DISPLAY_NAME,
            Email.ADDRESS, Contacts.SORT_KEY_ALTERNATIVE,
            Email.TYPE, Email.LABEL, Contacts.PHOTO_ID, Contacts.PHOTO_URI
            };

    /**
     * Source of the resources used to build the phone and email type labels.
     */
    private Context context;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LocalContactQuery sInstance;
    /**
     * Taken from the context once and shared by every query in this class.
     */
    private ContentResolver contentResolver;
    private LocalContactQuery(Context context) {
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the Context comes from
     * DatabaseHelper's instance at that first call and is kept afterwards.
     */
    public synchronized static LocalContactQuery getInstance() {
        if (sInstance == null) {
            sInstance = new LocalContactQuery(DatabaseHelper.getInstance().getContext());
        }
        return sInstance;
    }

    /**
     * Fills baseContact in place from its Contacts row and attaches its phone numbers and emails.
     * Returns null when the query fails or the contact has no phone number, and returns
     * baseContact unchanged when no row matches.
     */
    public PhoneContact loadContactDetails(PhoneContact baseContact) {
        Cursor cursor = null;
        try {
            final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                        ? contactProjection : contactProjectionLegacy;
            // The id is concatenated into the selection, so getRelatedId must give a numeric id;
            // for id 42 the selection is _id=42.
            cursor = contentResolver.query(Contacts.CONTENT_URI, projection, Contacts._ID +"=" + baseContact.getRelatedId(), null, null);
            if (cursor == null) {
                return null;
            } else {
                if (cursor.moveToFirst()) {
                    final int hasPhone = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                    if (hasPhone == 1) {
                        baseContact.setDisplayName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                        baseContact.setPrimary(true);
                        baseContact.setRelatedName(cursor.getString(cursor.getColumnIndex(Contacts.SORT_KEY_ALTERNATIVE)));
                        // Columns go into setters with different names: LOOKUP_KEY into label,
                        // PHOTO_ID into raw contact id, and below PHOTO_URI into phonetic name.
                        // Code that reads these PhoneContact fields depends on this mapping.
                        baseContact.setLabel(cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY)));
                        baseContact.setRawContactId(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID)));
                        // getColumnIndex returns -1 for a column that is absent, so the > 0 test
                        // skips PHOTO_URI with the legacy projection.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && cursor.getColumnIndex(Contacts.PHOTO_URI) > 0) {
                            baseContact.setPhoneticName(cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI)));
                        }
                        // Two more queries run while this cursor is still open; the finally block
                        // closes it only after both have returned.
                        baseContact.setNumbers(getContactPhoneNumbers(baseContact.getRelatedId()));
                        baseContact.setEmails(getContactEmails(baseContact.getRelatedId()));
                    } else {
                        return null;
                    }
                }
            }
            // Also reached when moveToFirst finds no row, in which case baseContact comes back
            // untouched.
            return baseContact;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * @param contactId
     * @return List of ContactItem
     */
    public ArrayList getContactPhoneNumbers(long contactId) {
        // Builds one ContactItem per phone row of the contact, holding the number text as stored,
        // a display label, and whether the normalized number is a known user in
        // AbstractUserListDao.
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            // Columns are read by position below (2 is NUMBER, 4 is TYPE), so this order must not
            // change.
            cursor = contentResolver.query(Phone.CONTENT_URI, new String[] {
                Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone._ID, Phone.TYPE, Phone.LABEL
            }, Phone.CONTACT_ID + " =" + contactId, null, null);
            if (cursor == null) {
                return list;
            }

            ContactItem number = null;
            AbstractUserListDao userListDao = AbstractUserListDao.getInstance();
            while (cursor.moveToNext()) {
                final int type = cursor.getInt(4);
                String numberString = cursor.getString(2);
                // The default label is the localized name of the type, with the system unknownName
                // string as the fallback.
                String label = Phone.getTypeLabel(context.getResources(), type,
                        context.getResources().getString(android.R.string.unknownName)).toString();

                // For TYPE_CUSTOM the user-entered LABEL replaces it, falling back to unknownName
                // when the LABEL is null.
                if (type == Phone.TYPE_CUSTOM) {
                    label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
                    if (label == null) {
                        label = context.getResources().getString(android.R.string.unknownName);
                    }
                }

                // Only the membership check uses the normalized number; the ContactItem keeps the
                // number as read.
                boolean uploaded = userListDao.isLionUser(PhoneNumberUtils.normalizeNumber(numberString));
                number = new ContactItem(numberString, label, uploaded);
                list.add(number);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the ids of contacts whose numbers match, using the provider's PhoneLookup filter,
     * which applies its own number matching rather than a plain string compare. The list holds
     * boxed Long values and is empty when nothing matches or the query fails.
     */
    public ArrayList findContactIdsByPhoneNumber(String number) {
        ArrayList contactInfo = new ArrayList();

        Cursor cursor = null;

        try {
          // Uri.encode keeps characters such as '#' or '/' in the number from being read as URI
          // syntax in the appended path segment.
          Uri phoneContactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
          String[] projection ={
              ContactsContract.PhoneLookup._ID,
              ContactsContract.PhoneLookup.NUMBER,
              Contacts.DISPLAY_NAME,
              ContactsContract.PhoneLookup.TYPE,
              ContactsContract.PhoneLookup.LABEL
          };

          cursor = contentResolver.query(phoneContactUri, projection, null, null, null);

          if (cursor == null) {
              return contactInfo;
          }

          while(cursor.moveToNext()) {
              // PhoneLookup._ID is the contact id; the other projected columns are never read.
              contactInfo.add(cursor.getLong(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID)));
          }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Builds one ContactSortEntry per phone row, in localized SORT_KEY_ALTERNATIVE order. With
     * isFilterUploaded, a number listed among user numbers is skipped. Valid numbers are normalized
     * before that check and before they are stored in an entry.
     */
    public ArrayList getLocalPhoneContacts(boolean isFilterUploaded) {
        // Read once, before the query. contains is an exact string match, so a number that fails
        // isValidNumber is compared in its raw form.
        List uploaded = AbstractUserListDao.getInstance().getLionUsers();
        ArrayList contacts = new ArrayList();
        Cursor cursor = null;
        try {
            final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? phoneDataProjection : phoneDataProjectionLegacy;

            // No selection, so this covers every phone row on the device, sorted by
            // SORT_KEY_ALTERNATIVE with localized collation; that order becomes the order of the
            // returned entries.
            cursor = contentResolver.query(Phone.CONTENT_URI, projection, null, null, Contacts.SORT_KEY_ALTERNATIVE +" COLLATE LOCALIZED ASC");
            if (cursor == null) {
                return contacts;
            }

            // Caches one PhoneContact per CONTACT_ID so that all numbers of a contact share one
            // object. For contact 7 with two numbers, the second row finds the first row's
            // PhoneContact, and both entries point to it.
            HashMap tmpContacts = new HashMap();
            IContactBase contact = null;
            long contactID;
            String mobile;
            String displayName;

            while (cursor.moveToNext()) {
                contactID = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                mobile = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                // A number that fails validation stays as read, without normalization, and can
                // still be listed.
                if (mobile != null && PhoneNumberUtils.isValidNumber(mobile)) {
                    mobile = PhoneNumberUtils.normalizeNumber(mobile);
                }

                // Rows with no number are dropped; the uploaded filter applies only when
                // isFilterUploaded is true.
                if (mobile == null || (isFilterUploaded && uploaded.contains(mobile))) {
                    continue;
                }

                contact = (IContactBase)tmpContacts.get(contactID);
                if (contact == null) {
                    displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                    // A contact with no display name is skipped and nothing is cached for it, so
                    // each of its later rows is checked and skipped the same way.
                    if (displayName != null) {
                        // This local holds PHOTO_ID, which becomes the third constructor argument.
                        long contactId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
                        String thumbUri = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // Read without an index check, which works because phoneDataProjection
                            // always includes PHOTO_URI.
                            thumbUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
                        }
                        // The last argument is the flag that searchLocalPhoneContacts sets from
                        // the uploaded list; here it is always false.
                        PhoneContact phoneContact = new PhoneContact(0, displayName, contactId, thumbUri, false);
                        tmpContacts.put(contactID, phoneContact);
                        contact = phoneContact;
                    } else {
                        continue;
                    }
                }

                // Label resolution follows the same steps as in getContactPhoneNumbers.
                final int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                String label = Phone.getTypeLabel(context.getResources(), type,
                        context.getResources().getString(android.R.string.unknownName)).toString();

                if (type == Phone.TYPE_CUSTOM) {
                    label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
                    if (label == null) {
                        label = context.getResources().getString(android.R.string.unknownName);
                    }
                }

                // One entry per kept phone row, carrying the number in its normalized form when it
                // was valid.
                contacts.add(new ContactSortEntry(ContactSource.LOCAL_NUMBER, contact, mobile, label));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Loads contact rows for the given related ids, updates the matching PhoneContact objects
     * obtained from AllContactDao, and returns them keyed by contact id. Only rows with
     * HAS_PHONE_NUMBER equal to 1 are included, and null is returned if the query fails.
     */
    public Map getContactsByIds(List relatedIds) {

        // Builds an IN clause that quotes each id's string form; for ids 3 and 9 the selection is
        // _id IN ('3','9'), and an empty list gives _id IN ().
        String ids = "_id IN (";

        Iterator iterator = relatedIds.iterator();

        // The first id goes in without a leading comma; the loop below puts a comma before every
        // later id.
        if (iterator.hasNext()) {
            ids += "'";
            ids += iterator.next();
            ids += "'";
        }

        while (iterator.hasNext()) {
            ids += ",";
            ids += "'";
            ids += iterator.next();
            ids += "'";
        }

        ids += ")";

        String selection = ids;

        Map map = new HashMap();

        Cursor cursor = null;
        try {
            final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? contactProjection : contactProjectionLegacy;
            cursor = contentResolver.query(Contacts.CONTENT_URI, projection, selection, null, null);

            if (cursor == null) {
                return null;
            }

            PhoneContact contact = null;
            // Column indexes are resolved once before the loop; photoUriIndex is -1 with the
            // legacy projection.
            final int idIndex = cursor.getColumnIndex(Contacts._ID);
            final int hasPhoneNumberIndex = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
            final int nameIndex = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
            final int altNameIndex = cursor.getColumnIndex(Contacts.SORT_KEY_ALTERNATIVE);

            final int lookUpKeyIndex = cursor.getColumnIndex(Contacts.LOOKUP_KEY);
            final int photoIdIndex = cursor.getColumnIndex(Contacts.PHOTO_ID);
            final int photoUriIndex = cursor.getColumnIndex(Contacts.PHOTO_URI);
            long contactId = -1;
            while (cursor.moveToNext()) {
                final int hasPhone = cursor.getInt(hasPhoneNumberIndex);
                if (hasPhone == 1) {
                    contactId = cursor.getLong(idIndex);
                    // The result is cast and updated directly, so AllContactDao must already hold
                    // a PhoneContact for every matched id as a LOCAL_CONTACT; the returned object
                    // is what goes into the map.
                    contact = (PhoneContact)AllContactDao.getInstance().getContactByRelatedId(contactId, ContactType.LOCAL_CONTACT);
                    // Uses the same column-to-field mapping as loadContactDetails.
                    contact.setDisplayName(cursor.getString(nameIndex));
                    contact.setPrimary(true);
                    contact.setRelatedName(cursor.getString(altNameIndex));
                    contact.setLabel(cursor.getString(lookUpKeyIndex));
                    contact.setRawContactId(cursor.getLong(photoIdIndex));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && photoUriIndex > 0) {
                        contact.setPhoneticName(cursor.getString(photoUriIndex));
                    }
                    map.put(contactId, contact);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Builds one ContactItem per non-empty email address of the contact, with a display label and
     * the UploadedEmailTable membership flag.
     */
    public ArrayList getContactEmails(long contactId) {
        ArrayList list = new ArrayList();
        Cursor cursor = null;
        try {
            // Phone.CONTACT_ID is the same contact_id column that Email rows carry. Positions 2
            // (ADDRESS) and 4 (TYPE) are read below, so the order must stay.
            cursor = contentResolver.query(Email.CONTENT_URI, new String[] {
                Email.CONTACT_ID, Phone.DISPLAY_NAME, Email.ADDRESS, Email._ID, Email.TYPE, Email.LABEL
            }, Phone.CONTACT_ID + "=" + contactId, null, null);
            if (cursor == null) {
                return list;
            }

            ContactItem emailInfo = null;
            UploadedEmailTable uploadTable = UploadedEmailTable.getInstance();
            while (cursor.moveToNext()) {
                final int type = cursor.getInt(4);
                String email = cursor.getString(2);

                // Null or empty addresses are skipped before any label work.
                if (TextUtils.isEmpty(email)) {
                    continue;
                }
                String label = Email.getTypeLabel(context.getResources(), type,
                        context.getResources().getString(android.R.string.unknownName)).toString();

                // Phone.TYPE_CUSTOM and Email.TYPE_CUSTOM share the value 0 from BaseTypes, so
                // this test does match custom email types.
                if (type == Phone.TYPE_CUSTOM) {
                    label = cursor.getString(cursor.getColumnIndex(Email.LABEL));
                    if (label == null) {
                        label = context.getResources().getString(android.R.string.unknownName);
                    }
                }
                // The raw address is checked, with no normalization.
                boolean uploaded = uploadTable.isLionUser(email);
                emailInfo = new ContactItem(email, label, uploaded);
                list.add(emailInfo);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the contact ids of email rows whose address equals the argument exactly; a contact
     * that has the address on several rows appears once for each row.
     */
    public ArrayList findContactIdsByEmail(String email) {
        ArrayList contactInfo = new ArrayList();

        Cursor cursor = null;

        try {
          String[] projection ={
              Email._ID,
              Email.DATA,
              Email.CONTACT_ID
          };

          cursor = contentResolver.query(
              Email.CONTENT_URI, projection, Email.DATA + " = ?", new String[] { email }, null);

          if (cursor == null) {
              return contactInfo;
          } else {
              while(cursor.moveToNext()) {
                  contactInfo.add(cursor.getLong(cursor.getColumnIndex(Email.CONTACT_ID)));
              }
          }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Maps each raw contact id to a RawContact holding its contact id and VERSION, limited to raw
     * contacts whose contact has a phone number. Returns null if either query fails.
     */
    public Map getRawContactMap() {
        Cursor cursor = null;
        Cursor rawCursor = null;
        Map tmpMap = new HashMap();
        final String[] projection = new String[] {
            RawContacts._ID, RawContacts.CONTACT_ID, RawContacts.VERSION
        };
        try {
            // First pass collects the ids of contacts with phone numbers; the selection reads
            // has_phone_number= 1.
            cursor = contentResolver.query(
                Contacts.CONTENT_URI, new String[] { Contacts._ID }, Contacts.HAS_PHONE_NUMBER + "= " + 1, null, Contacts._ID);

            if (cursor == null) {
                return null;
            }

            // Both this set and the raw contacts' CONTACT_ID values are read with getString from
            // integer columns, so equal ids give equal strings.
            TreeSet contactSet = new TreeSet();
            while (cursor.moveToNext()) {
                contactSet.add(cursor.getString(cursor.getColumnIndex(Contacts._ID)));
            }

            // Second pass over every raw contact; columns are read by position: 0 is _ID, 1 is
            // CONTACT_ID, 2 is VERSION.
            rawCursor = contentResolver.query(
                RawContacts.CONTENT_URI, projection, null, null, RawContacts._ID);

            if (rawCursor == null) {
                return null;
            }

            RawContact localContact = null;
            String localContactId = null;
            while (rawCursor.moveToNext()) {
                localContactId = rawCursor.getString(1);
                // A null CONTACT_ID is skipped before Long.parseLong, which would throw on it.
                if (localContactId == null) {
                    continue;
                }

                if (!contactSet.contains(localContactId)) {
                    continue;
                }

                localContact = new RawContact();
                localContact.localContactId = Long.parseLong(localContactId);
                localContact.id = rawCursor.getLong(0);
                localContact.rawVersion = rawCursor.getInt(2);
                // Keyed by raw contact _ID, the table's row id, so no entry overwrites another.
                tmpMap.put(rawCursor.getLong(0), localContact);
            }
        } finally {
            if (rawCursor != null) {
                rawCursor.close();
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return tmpMap;
    }

    /**
     * Searches phone rows through the provider's phone filter URI and returns one ContactSortEntry
     * per matching row, in SORT_KEY_ALTERNATIVE order. Unlike getLocalPhoneContacts, no row is
     * filtered out and numbers are kept as stored.
     */
    public ArrayList searchLocalPhoneContacts(String number) {
        List uploaded = AbstractUserListDao.getInstance().getLionUsers();
        ArrayList contacts = new ArrayList();
        // appendPath encodes the search text as a single path segment; type=short_text is passed
        // to the provider as a query parameter.
        Uri uri = Phone.CONTENT_FILTER_URI.buildUpon()
                .appendPath(number)
                .appendQueryParameter("type", "short_text").build();

        Cursor cursor = null;
        try {
            final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? phoneFilterProjection : phoneFilterProjectionLegacy;
            cursor = contentResolver.query(uri, projection, null, null,
                Contacts.SORT_KEY_ALTERNATIVE + " COLLATE LOCALIZED ASC");

            if (cursor == null) {
                return contacts;
            }

            HashMap tmpContacts = new HashMap();

            while (cursor.moveToNext()) {
                long contactID = cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID));
                String mobile = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                IContactBase contact = (IContactBase)tmpContacts.get(contactID);
                if (contact == null) {
                    boolean isJusIN = false;
                    // The flag comes only from the first row seen for a contact. If its numbers
                    // arrive as A (not listed) then B (listed), the shared PhoneContact keeps
                    // false.
                    if (uploaded.contains(PhoneNumberUtils.normalizeNumber(mobile))) {
                        isJusIN = true;
                    }
                    // Holds PHOTO_ID, passed as the third constructor argument, as in
                    // getLocalPhoneContacts.
                    long contactId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
                    String displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                    String thumbUri = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && cursor.getColumnIndex(Contacts.PHOTO_URI) > 0) {
                        thumbUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
                    }
                    PhoneContact phoneContact = new PhoneContact(0, displayName, contactId, thumbUri, isJusIN);
                    tmpContacts.put(contactID, phoneContact);
                    contact = phoneContact;
                }

                final int type = cursor.getInt(cursor.getColumnIndex(Phone.TYPE));
                String label = Phone.getTypeLabel(context.getResources(), type,
                        context.getResources().getString(android.R.string.unknownName)).toString();

                if (type == Phone.TYPE_CUSTOM) {
                    label = cursor.getString(cursor.getColumnIndex(Phone.LABEL));
                    if (label == null) {
                        label = context.getResources().getString(android.R.string.unknownName);
                    }
                }

                // The entry keeps the raw number from the row, not the normalized form used for
                // the uploaded check.
                contacts.add(new ContactSortEntry(ContactSource.LOCAL_NUMBER, contact, mobile, label));
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * @return HashMap key: number, value:name
     */
    public HashMap getPhoneNumberToNameMap() {
        // Numbers are normalized before they become keys, and rows with no name, no number or an
        // invalid number are skipped.
        long startTime = System.currentTimeMillis();
        HashMap localNames = new HashMap(); // key=phonenumber, value=name
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Phone.CONTENT_URI,
                    new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone._ID }, null, null, null);
            if (cursor == null) {
                return localNames;
            }

            while (cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (name == null) {
                    continue;
                }

                String number = cursor.getString(2);
                if (number == null) {
                    continue;
                }

                if (!PhoneNumberUtils.isValidNumber(number)) {
                    continue;
                }
                number = PhoneNumberUtils.normalizeNumber(number);

                // A number shared by several contacts keeps the name from the last such row; no
                // sort order is requested, so which name that is follows the provider's row order.
                localNames.put(number, name);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Elapsed milliseconds are logged only on success, because the early return for a null
        // cursor leaves before this line.
        Logger2.log("getNumberDiffNameContact time=" + (System.currentTimeMillis() - startTime));
        return localNames;
    }

    /**
     * Maps each email address to its contact's name, limited to contacts with at least one phone
     * number.
     */
    public HashMap getEmailToNameMap() {
        long startTime = System.currentTimeMillis();
        HashMap localNames = new HashMap(); // key=email, value=name
        Cursor cursor = null;
        Cursor idCursor = null;

        try {
            // First pass collects contact ids as strings so they can be matched against the email
            // rows' CONTACT_ID strings read below.
            idCursor = contentResolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID },
                            Contacts.HAS_PHONE_NUMBER + "= " + 1, null, Contacts._ID);

            if (idCursor == null) {
                return localNames;
            }

            TreeSet contactIDSet = new TreeSet();

            while (idCursor.moveToNext()) {
                contactIDSet.add(idCursor.getString(idCursor.getColumnIndex(Contacts._ID)));
            }

            cursor = contentResolver.query(Email.CONTENT_URI,
                    new String[] { Email.CONTACT_ID, Email.DISPLAY_NAME, Email.ADDRESS, Email._ID }, null, null, null);
            if (cursor == null) {
                return localNames;
            }

            while (cursor.moveToNext()) {
                String idString = cursor.getString(0);
                String name = cursor.getString(1);
                if (name == null) {
                    continue;
                }

                String email = cursor.getString(2);
                if (email == null) {
                    continue;
                }

                if (!contactIDSet.contains(idString)) {
                    continue;
                }

                // Addresses without an @ are dropped, and a repeated address keeps the name from
                // the last row read.
                if (email.contains("@")) {
                    localNames.put(email, name);
                }
            }
            // Logged inside the try, so the time appears only when both queries succeed.
            Logger2.log("getLocalEmails time=" + (System.currentTimeMillis() - startTime));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (idCursor != null) {
                idCursor.close();
            }
        }

        return localNames;
    }

    /**
     * Builds one ContactSortEntry per email row that is not in UploadedEmailTable's list, with one
     * shared PhoneContact per contact, in SORT_KEY_ALTERNATIVE order.
     */
    public ArrayList getLocalEmailContacts() {
        UploadedEmailTable uploadTable = UploadedEmailTable.getInstance();
        List uploaded = uploadTable.getLionUsers();
        ArrayList contacts = new ArrayList();
        Cursor cursor = null;

        try {
            final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    ? emailDataProjection : emailDataProjectionLegacy;

            cursor = contentResolver.query(Email.CONTENT_URI, projection, null, null, Contacts.SORT_KEY_ALTERNATIVE +" COLLATE LOCALIZED ASC");

            if (cursor == null) {
                return contacts;
            }

            HashMap tmpContacts = new HashMap();
            IContactBase contact = null;
            long contactID;
            String mobile;
            String displayName;

            while (cursor.moveToNext()) {
                mobile = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));

                // mobile holds the email address here; empty addresses and exact matches in the
                // uploaded list are skipped.
                if (TextUtils.isEmpty(mobile) || uploaded.contains(mobile)) {
                    continue;
                }

                contactID = cursor.getLong(cursor.getColumnIndex(Email.CONTACT_ID));
                contact = (IContactBase)tmpContacts.get(contactID);
                // Unlike getLocalPhoneContacts, there is no display name check, so a contact
                // without a name is still listed.
                if (contact == null) {
                    displayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                    long contactId = cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID));
                    String thumbUri = null;
                    // PHOTO_URI is read only when its index is positive, which leaves it out with
                    // the legacy projection.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && cursor.getColumnIndex(Contacts.PHOTO_URI) > 0) {
                        thumbUri = cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI));
                    }
                    PhoneContact phoneContact = new PhoneContact(0, displayName, contactId, thumbUri, false);
                    tmpContacts.put(contactID, phoneContact);
                    contact = phoneContact;
                }

                final int type = cursor.getInt(cursor.getColumnIndex(Email.TYPE));
                String label = Email.getTypeLabel(context.getResources(), type,
                        context.getResources().getString(android.R.string.unknownName)).toString();

                if (type == Email.TYPE_CUSTOM) {
                    label = cursor.getString(cursor.getColumnIndex(Email.LABEL));
                    if (label == null) {
                        label = context.getResources().getString(android.R.string.unknownName);
                    }
                }

                // Tagged LOCAL_EMAIL so that these entries can be told apart from the LOCAL_NUMBER
                // entries built from phone rows.
                contacts.add(new ContactSortEntry(ContactSource.LOCAL_EMAIL, contact, mobile, label));
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contacts;
    }

    /**
     * Returns a ContactNumberEntry for every phone row with a valid number, pairing its contact id
     * with the normalized number, sorted by number.
     */
    public ArrayList getLocalNumberRelatedIds() {
        long startTime = System.currentTimeMillis();
        ArrayList list = new ArrayList();

        Cursor cursor = null;

        try {
            cursor = contentResolver.query(Phone.CONTENT_URI,
                    new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone._ID }, null, null, null);
            if (cursor == null) {
                return list;
            }

            while (cursor.moveToNext()) {
                // The local named name holds CONTACT_ID from column 0, boxed from getLong.
                Long name = cursor.getLong(0);
                if (name == null) {
                    continue;
                }

                String number = cursor.getString(2);
                if (number == null) {
                    continue;
                }

                if (!PhoneNumberUtils.isValidNumber(number)) {
                    continue;
                }
                number = PhoneNumberUtils.normalizeNumber(number);
                // Every entry records this instance as its owner.
                list.add(new ContactNumberEntry(this, name.longValue(), number));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Sorting uses ContactNumberEntry.compareTo, a plain string compare of numbers, so "102"
        // sorts before "21". Equal numbers from different contacts end up next to each other and,
        // because Collections.sort is stable, keep their cursor order.
        Collections.sort(list);
        Logger2.log("getLocalNumberRelatedIds() time=" + (System.currentTimeMillis() - startTime));
        return list;
    }
}
