/*
 * Describes how one contact changed between the last uploaded snapshot and the current one, with
 * its phones sorted into added, deleted, updated and unlinked lists. Static factories build ADD,
 * UPDATE and DELETE deltas from ContactSnapshot objects. The private list helpers create each list
 * the first time a phone goes into it, so a null list means nothing fell into that bucket;
 * createAdd is the exception and always creates its added list. toJson turns the delta into one
 * entry of the upload request and leaves out every null list.
 */
package com.belrino.tiger.contacts;

import java.util.ArrayList;
import java.util.Set;

import com.tormerio.log.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDelta {

    public Long contactId;
    public String name;
    public ContactAction2 action;
    /**
     * Public and null until a phone is put in them; ContactSnapshot.applyChange and toJson read
     * them directly and test for null.
     */
    public ArrayList addedPhones = null;
    public ArrayList deletedPhones = null;
    public ArrayList updatedPhones = null;
    public ArrayList unlinkedPhones = null;

    private ContactDelta() {

    }

    /**
     * Copies every phone of the new contact into the added list; the list is created even when the
     * snapshot has no phones, so tel_add can be an empty array.
     */
    public static ContactDelta createAdd(ContactSnapshot added) {
        ContactDelta add = new ContactDelta();
        add.action = ContactAction2.ADD;
        add.contactId = added.getId();
        add.name = added.getName();
        ArrayList phones = add.addedPhonesList();
        phones.addAll(added.getPhones());
        return add;
    }

    /**
     * Returns null when the ids differ or when no phone lands in any list. Phones in both
     * snapshots go to updated only if the name changed. Phones only in from go to unlinked if they
     * appear in the unlinked set, otherwise to deleted. Phones only in to go to added. Example:
     * from {A,B} named "Ann", to {B,C} named "Anne", unlinked {B,C}: B is updated, A is deleted
     * and C is added.
     */
    public static ContactDelta createUpdate(ContactSnapshot from, ContactSnapshot to, Set unlinked) {
        if (from.getId() == to.getId()) {
            ContactDelta edit = new ContactDelta();
            edit.action = ContactAction2.UPDATE;
            edit.contactId = to.getId();
            edit.name = to.getName();
            ArrayList fromPhones = from.getPhones();
            for (String phone : (ArrayList<String>) fromPhones) {
                if (to.getPhones().contains(phone)) {
                    if (!from.getName().equals(to.getName())) {
                        // The name entry should be updated for the managed phones.
                        edit.updatedPhonesList().add(phone);
                    }
                } else {
                    if (unlinked.contains(phone)) {
                        edit.unlinkedPhonesList().add(phone);
                    } else {
                        edit.deletedPhonesList().add(phone);
                    }
                }
            }

            for (String phone : (ArrayList<String>) to.getPhones()) {
                if (!from.getPhones().contains(phone)) {
                    edit.addedPhonesList().add(phone);
                }
            }
            // A name change with no shared phones puts nothing in any list, so such a change
            // yields no delta.
            if (edit.addedPhones != null
                    || edit.deletedPhones != null
                    || edit.updatedPhones != null
                    || edit.unlinkedPhones != null) {
                return edit;
            }


        }
        return null;
    }

    /**
     * Always returns a delta, even for a contact with no phones. Each phone still present on some
     * current contact goes to unlinked, and the others go to deleted.
     */
    public static ContactDelta createDelete(ContactSnapshot deleted, Set unlinked) {
        ContactDelta delete = new ContactDelta();
        delete.action = ContactAction2.DELETE;
        delete.contactId = deleted.getId();
        delete.name = deleted.getName();
        ArrayList deletedPhones = deleted.getPhones();
        for (String phone : (ArrayList<String>) deletedPhones) {
            if (unlinked.contains(phone)) {
                delete.unlinkedPhonesList().add(phone);
            } else {
                delete.deletedPhonesList().add(phone);
            }
        }
        return delete;
    }


    /**
     * These four helpers create their list on first use, so a list is non-null only after
     * something is added to it.
     */
    private ArrayList addedPhonesList() {
        if (addedPhones == null) {
            addedPhones = new ArrayList();
        }
        return addedPhones;
    }

    private ArrayList deletedPhonesList() {
        if (deletedPhones == null) {
            deletedPhones = new ArrayList();
        }
        return deletedPhones;
    }

    private ArrayList updatedPhonesList() {
        if (updatedPhones == null) {
            updatedPhones = new ArrayList();
        }
        return updatedPhones;
    }

    private ArrayList unlinkedPhonesList() {
        if (unlinkedPhones == null) {
            unlinkedPhones = new ArrayList();
        }
        return unlinkedPhones;
    }

    /**
     * Returns null if any put throws, after logging the message.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action.toString());
            json.put("id", Long.toString(contactId));
            // Writes the id into the name field itself, so after this call the delta's name stays
            // as the id.
            if (name == null || "".equals(name)) {
                name = Long.toString(contactId);
            }
            json.put("name", name);
            if (addedPhones != null) {
                json.put("tel_add", new JSONArray(addedPhones));
            }
            if (deletedPhones != null) {
                json.put("tel_del", new JSONArray(deletedPhones));
            }
            if (updatedPhones != null) {
                json.put("tel_update", new JSONArray(updatedPhones));
            }
            if (unlinkedPhones != null) {
                json.put("tel_unlink", new JSONArray(unlinkedPhones));
            }
        } catch (JSONException e) {
            Logger2.error(e.getMessage());
            json = null;
        }
        return json;
    }
}
