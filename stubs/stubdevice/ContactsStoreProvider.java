/*
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric
 * does not have. A run registers it for the authority (Robolectric.setupContentProvider) and adds
 * contacts the way an app would: insert a raw contact (RawContacts.CONTENT_URI; its contact is made
 * with it), then its data rows (Data.CONTENT_URI with raw_contact_id, mimetype, data1...). It keeps
 * them in an in-memory SQLite database and answers the URIs the contacts API names: contacts,
 * raw_contacts, data, data/phones (+ filter/<text>), data/emails, phone_lookup/<number>, each with
 * the contract's column names. Changing a raw contact's data raises its version and notifies
 * the authority URI, which reaches every observer of a contacts URI, as on a device.
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContactsStoreProvider extends ContentProvider {

    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String NAME = "vnd.android.cursor.item/name";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " starred INTEGER DEFAULT 0, photo_id INTEGER)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, account_type TEXT, account_name TEXT,"
                + " starred INTEGER DEFAULT 0)");
        StringBuilder columns = new StringBuilder();
        StringBuilder select = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            columns.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
            select.append(", d.data").append(i).append(" AS data").append(i);
        }
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0" + columns + ")");
        // In this stub, lookup is just the contact id as text, sort keys and display_name_alt copy
        // display_name, and in_visible_group is always 1. On a device, lookup is an opaque key and
        // the other columns follow name order, locale and groups.
        String contactColumns = "c.display_name AS display_name, c.display_name AS display_name_alt,"
                + " c.display_name AS sort_key, c.display_name AS sort_key_alt, c.starred AS starred,"
                + " c.photo_id AS photo_id, CAST(c._id AS TEXT) AS lookup,"
                + " CASE WHEN c.photo_id IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_uri,"
                + " CASE WHEN c.photo_id IS NULL THEN NULL ELSE 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_thumb_uri,"
                + " 1 AS in_visible_group,"
                + " EXISTS (SELECT 1 FROM data p JOIN raw_contacts pr ON p.raw_contact_id = pr._id"
                + " WHERE pr.contact_id = c._id AND p.mimetype = '" + PHONE + "') AS has_phone_number";
        db.execSQL("CREATE VIEW v_contacts AS SELECT c._id AS _id, " + contactColumns + " FROM contacts c");
        db.execSQL("CREATE VIEW v_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                + " r.contact_id AS contact_id, d.mimetype AS mimetype, d.is_primary AS is_primary,"
                + " d.data_version AS data_version, r.version AS version, r.account_type AS account_type,"
                + " r.account_name AS account_name" + select + ", " + contactColumns
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id");
        db.execSQL("CREATE VIEW v_phone_lookup AS SELECT contact_id AS _id, data1 AS number, data2 AS type,"
                + " data3 AS label, data4 AS normalized_number, display_name, lookup, photo_id, photo_uri,"
                + " photo_thumb_uri, starred, in_visible_group, has_phone_number FROM v_data WHERE mimetype = '" + PHONE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table;
        String where = null;
        String[] args = null;
        String first = path.isEmpty() ? "" : path.get(0);
        if (first.equals("contacts")) {
            table = "v_contacts";
            // Any second segment must be a number, so contacts/filter/<text> or
            // contacts/lookup/... throw NumberFormatException here, while a device answers them.
            if (path.size() > 1) {
                where = "_id = " + Long.parseLong(path.get(1));
            }
        } else if (first.equals("raw_contacts")) {
            table = "raw_contacts";
            where = "deleted = 0";
            if (path.size() > 1) {
                where += " AND _id = " + Long.parseLong(path.get(1));
            }
        } else if (first.equals("data")) {
            table = "v_data";
            if (path.size() > 1 && path.get(1).equals("phones")) {
                where = "mimetype = '" + PHONE + "'";
                // The filter text matches anywhere in the number, normalized number or name, a
                // plain substring match that a device does not use.
                if (path.size() > 3 && path.get(2).equals("filter")) {
                    String text = path.get(3);
                    where += " AND (data1 LIKE ? OR data4 LIKE ? OR display_name LIKE ?)";
                    args = new String[] {"%" + text + "%", "%" + text + "%", "%" + text + "%"};
                }
            } else if (path.size() > 1 && path.get(1).equals("emails")) {
                where = "mimetype = '" + EMAIL + "'";
            } else if (path.size() > 1) {
                where = "_id = " + Long.parseLong(path.get(1));
            }
        } else if (first.equals("phone_lookup")) {
            table = "v_phone_lookup";
            String number = path.size() > 1 ? path.get(1) : "";
            String digits = number.replaceAll("[^0-9]", "");
            // For example, '+1 (555) 123-4567' gives digits 15551234567 and tail 1234567, so every
            // stored number that ends in 1234567 once spaces, dashes and brackets are removed
            // matches. A device compares the numbers more strictly.
            String tail = digits.length() > 7 ? digits.substring(digits.length() - 7) : digits;
            where = "replace(replace(replace(replace(number, ' ', ''), '-', ''), '(', ''), ')', '') LIKE ?";
            args = new String[] {"%" + tail};
        } else {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        String fullWhere = where;
        String[] fullArgs = args;
        if (selection != null && !selection.isEmpty()) {
            fullWhere = where == null ? selection : "(" + where + ") AND (" + selection + ")";
            fullArgs = concat(args, selectionArgs);
        }
        if (sortOrder != null) {
            // the device's LOCALIZED collation sorts as the default one here
            sortOrder = sortOrder.replace(" COLLATE LOCALIZED", "");
        }
        Cursor cursor = db.query(table, projection, fullWhere, fullArgs, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private static String[] concat(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> path = uri.getPathSegments();
        // Each raw contact gets a new contact of its own, whereas a device aggregates raw contacts
        // and may join one to an existing contact.
        if (path.get(0).equals("raw_contacts")) {
            ContentValues contact = new ContentValues();
            contact.put("starred", values.getAsInteger("starred") == null ? 0 : values.getAsInteger("starred"));
            long contactId = db.insert("contacts", null, contact);
            ContentValues raw = new ContentValues(values);
            raw.put("contact_id", contactId);
            long id = db.insert("raw_contacts", null, raw);
            changed();
            return ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, id);
        } else if (path.get(0).equals("data")) {
            long id = db.insert("data", null, values);
            touch(values.getAsLong("raw_contact_id"), values);
            changed();
            return ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    /** Raises the raw contact's version and keeps its contact's name and photo in step. */
    private void touch(long rawContactId, ContentValues values) {
        db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?", new Object[] {rawContactId});
        String mimetype = values.getAsString("mimetype");
        // Only a name row sets display_name here, while a device falls back to other data such as
        // a phone number or email.
        if (NAME.equals(mimetype)) {
            db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] {values.getAsString("data1"), rawContactId});
        } else if ("vnd.android.cursor.item/photo".equals(mimetype)) {
            db.execSQL("UPDATE contacts SET photo_id = (SELECT MAX(_id) FROM data WHERE raw_contact_id = ? AND mimetype = ?)"
                    + " WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)",
                    new Object[] {rawContactId, mimetype, rawContactId});
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("data") && path.size() > 1) {
            long id = Long.parseLong(path.get(1));
            // data_version stays as it was and the selection is ignored, while a device raises
            // data_version whenever the row changes.
            int count = db.update("data", values, "_id = " + id, null);
            Cursor c = db.rawQuery("SELECT raw_contact_id, mimetype FROM data WHERE _id = " + id, null);
            try {
                if (c.moveToFirst()) {
                    ContentValues touched = new ContentValues(values);
                    touched.put("mimetype", c.getString(1));
                    touch(c.getLong(0), touched);
                }
            } finally {
                c.close();
            }
            changed();
            return count;
        }
        throw new IllegalArgumentException("unsupported update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("raw_contacts") && path.size() > 1) {
            long id = Long.parseLong(path.get(1));
            // The raw contact and its data go at once, whereas a device only marks a synced
            // account's raw contact as deleted.
            db.execSQL("DELETE FROM contacts WHERE _id = (SELECT contact_id FROM raw_contacts WHERE _id = ?)", new Object[] {id});
            db.execSQL("DELETE FROM data WHERE raw_contact_id = ?", new Object[] {id});
            int count = db.delete("raw_contacts", "_id = " + id, null);
            changed();
            return count;
        }
        throw new IllegalArgumentException("unsupported delete " + uri);
    }

    /**
     * Notifies as the device's provider does: the authority URI. On a device that change reaches
     * every observer registered on a URI under the authority, whatever its notifyForDescendants.
     * Robolectric's resolver hands it only to observers of that same URI (or of an ancestor that
     * asked for descendants), so the observers registered below it are handed the change here.
     */
    private void changed() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
        for (ContentObserver observer : observersBelowAuthority()) {
            observer.dispatchChange(false, ContactsContract.AUTHORITY_URI);
        }
    }

    /** The observers the resolver (Robolectric's, read by reflection) keeps below the authority URI. */
    private static List<ContentObserver> observersBelowAuthority() {
        List<ContentObserver> observers = new ArrayList<ContentObserver>();
        try {
            Field field = Class.forName("org.robolectric.shadows.ShadowContentResolver").getDeclaredField("contentObservers");
            field.setAccessible(true);
            for (Object entry : (Collection<?>) field.get(null)) {
                Field uriField = entry.getClass().getDeclaredField("uri");
                Field observerField = entry.getClass().getDeclaredField("observer");
                uriField.setAccessible(true);
                observerField.setAccessible(true);
                Uri uri = (Uri) uriField.get(entry);
                String path = uri.getPath();
                if (ContactsContract.AUTHORITY.equals(uri.getAuthority()) && path != null && path.length() > 1) {
                    observers.add((ContentObserver) observerField.get(entry));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot read the resolver's observers", e);
        }
        return observers;
    }

    @Override
    public String getType(Uri uri) {
        // This returns null for every URI, while a device gives the contract's MIME types.
        return null;
    }
}
