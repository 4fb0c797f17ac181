/*
 * Reads the device's contact data rows for one ContactQueryType and folds them into one
 * ContactSnapshot per contact id. fillContacts drives the work. queryContacts opens a cursor
 * filtered by the type's MIME-type selection and sorted by display name, resolveColumnIndices maps
 * the projection to cursor positions, and mergeContactRow adds each row's number or address to the
 * snapshot already built for that id. The public loaders return either the id-keyed map or a list
 * in first-seen order.
 */
package com.belrino.tiger.dao;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.tormerio.log.Logger2;
import com.belrino.tiger.contacts.ContactSnapshot;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ContactLoader{

    /**
     * Order matters: resolveColumnIndices and mergeContactRow read positions 0 to 4 as id, MIME
     * type, data, type and name, and queryContacts sorts by position 4.
     */
    public static final String[] PROJECTION_COLUMNS = {
    ContactsContract.Data.CONTACT_ID,
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
    };

    private ContactLoader(){
    }

    private static ContactLoader instance = null;

    public static ContactLoader getInstance(){
        if(instance == null){
            instance = new ContactLoader();
        }

        return instance;
    }

    /**
     * Returns the snapshot passed in, which may be null, when the row is rejected, so a rejected
     * first row for an id leaves no entry yet. Phones and pending phones always grow together, so
     * index i of one pairs with index i of the other, while non-phone data goes to the unlinked
     * list without a type. Example: under NUMBER_EMAIL, an id with two valid phone rows and one
     * email row ends with two phones, two types and one unlinked entry.
     */
    private ContactSnapshot mergeContactRow(Cursor cursor, ContactQueryType queryType,
            int[] indices, ContactSnapshot contact) {
        long id = cursor.getLong(indices[0]);
        String emimetype = cursor.getString(indices[1]);
        String data = cursor.getString(indices[2]);
        int _type = cursor.getInt(indices[3]);
        String name = cursor.getString(indices[4]);

        if (emimetype == null || name == null || data == null || "".equals(data)) {
            return contact;
        }

        // Only phone rows are validated and normalized; email rows pass through as read, and an
        // invalid number drops its row.
        if (queryType.normalizeNumbers) {
            if (emimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
                if (!PhoneNumberUtils.isValidNumber(data)) {
                    return contact;
                }
                data = PhoneNumberUtils.normalizeNumber(data);
            }
        }

        if (contact == null) {
            contact = new ContactSnapshot(id, name);
        }

        switch (queryType) {
            case EMAIL_ONLY:
                contact.getUnlinkedPhones().add(data);
                break;

            case NUMBER_ONLY:
            case RAW_NUMBER_ONLY:
                contact.getPhones().add(data);
                contact.getPendingPhones().add(_type);
                break;

            case NUMBER_EMAIL:
            case RAW_NUMBER_EMAIL:
                if (emimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
                    contact.getPhones().add(data);
                    contact.getPendingPhones().add(_type);
                } else {
                    contact.getUnlinkedPhones().add(data);
                }
                break;
        }

        return contact;
    }

    private Cursor queryContacts(ContactQueryType type) {
        ContentResolver resolver = DatabaseHelper.getInstance().getContext().getContentResolver();
        Uri contentUri = ContactsContract.Data.CONTENT_URI;
        if (contentUri == null) {
            return null;
        }

        // Sorting by display name puts the list built by fillContacts in that localized name
        // order.
        String sortOrder = PROJECTION_COLUMNS[4] + " COLLATE LOCALIZED ASC";
        return resolver.query(contentUri, PROJECTION_COLUMNS, type.selection, type.mimeTypes,
                sortOrder);
    }

    private int[] resolveColumnIndices(Cursor cursor) {
        int[] indicers = new int[PROJECTION_COLUMNS.length];
        for (int i = 0; i < indicers.length; i++) {
            indicers[i] = cursor.getColumnIndex(PROJECTION_COLUMNS[i]);
        }
        return indicers;
    }

    /**
     * Each id is looked up before merging, so every row of a contact extends the same snapshot.
     * The list gets a contact only when its id had no entry yet, so each snapshot appears once
     * even though the map entry is rewritten for every row. A null cursor yields an empty map, and
     * then an empty list.
     */
    private HashMap fillContacts(ContactQueryType type, List contactList) {
        Logger2.debug("fillContacts() type=" + type.name());
        long start = System.currentTimeMillis();

        final HashMap map = new HashMap();
        Cursor cursor = queryContacts(type);

        Logger2.debug("fillContacts() cursor=" + cursor);
        if(cursor == null) return map;

        try {
            int[] cols = resolveColumnIndices(cursor);

            while(cursor.moveToNext()) {
                long id = cursor.getLong(cols[0]);
                ContactSnapshot existing = (ContactSnapshot) map.get(id);
                ContactSnapshot contact = mergeContactRow(cursor, type, cols, existing);
                if (contact == null) {
                    continue;
                }
                if (contactList != null && existing == null) {
                    contactList.add(contact);
                }
                map.put(id, contact);
            }

        } finally {
            if(!cursor.isClosed()) cursor.close();
        }
        Logger2.debug("fillContacts() time=" + (System.currentTimeMillis() - start));

        return map;
    }

    /**
     * build a hashmap of contacts.
     */
    public HashMap loadContactMap(ContactQueryType type){
        return fillContacts(type, null);
    }

    /**
     * build a linked list of contacts.
     */
    public LinkedList loadContactList(ContactQueryType type){
        LinkedList contactList = new LinkedList();
        fillContacts(type, contactList);
        return contactList;
    }

}
