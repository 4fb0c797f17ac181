/*
 * Holds one contact's id, name and phone lists; equals and hashCode look only at the id, so two
 * snapshots of the same contact with different phones are equal. applyChange replays an UPDATE
 * delta onto the phone list. copy builds a new snapshot whose lists are filled from these ones.
 * The getters return the live lists, so callers that change them change this snapshot.
 */
package com.belrino.tiger.contacts;

import java.util.ArrayList;

/**
 * A snapshot of a contact's state
 */
public class ContactSnapshot {

    private String name;
    /**
     * Initial capacity 2; the pending and unlinked lists are only filled through their getters or
     * by copy.
     */
    private ArrayList phones = new ArrayList(2);
    private ArrayList pendingPhones = new ArrayList(2);
    private ArrayList unlinkedPhones = new ArrayList(2);
    private long contactId;

    public ContactSnapshot(long contactId, String name) {
        this.contactId = contactId;
        this.name = name;
    }

    public ArrayList getPhones() {
        return phones;
    }

    /**
     * Takes only an UPDATE delta with the same id; ADD and DELETE deltas return false and leave
     * the snapshot unchanged. Added phones are appended and may duplicate existing entries.
     * Unlinked and deleted phones are removed from the list. Updated phones are already in the
     * list, so for them only the name changes.
     */
    public boolean applyChange(ContactDelta change) {
        if (change.contactId == contactId && ContactAction2.UPDATE == change.action) {
            name = change.name;
            if (change.addedPhones != null) {
                phones.addAll(change.addedPhones);
            }
            if (change.unlinkedPhones != null) {
                phones.removeAll(change.unlinkedPhones);
            }
            if (change.deletedPhones != null) {
                phones.removeAll(change.deletedPhones);
            }
            return true;
        }
        return false;
    }

    public ArrayList getPendingPhones() {
        return pendingPhones;
    }

    public ArrayList getUnlinkedPhones() {
        return unlinkedPhones;
    }

    @Override
    public Object clone() {
        return copy();
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return contactId;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContactSnapshot) {
            if (((ContactSnapshot)obj).contactId == this.contactId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same value
        // Long.hashCode gives.
        return (int) (contactId ^ (contactId >>> 32));
    }

    public ContactSnapshot copy() {
        ContactSnapshot copy = new ContactSnapshot(contactId, name);
        copy.getPhones().addAll(phones);
        copy.getPendingPhones().addAll(pendingPhones);
        copy.getUnlinkedPhones().addAll(unlinkedPhones);
        return copy;
    }

    @Override
    public String toString() {
        // Prints the name, then the phones, then the unlinked phones; pending phones are not
        // shown.
        StringBuilder builder = new StringBuilder(name);
        for (String p : (ArrayList<String>) phones) {
            builder.append(" ").append(p);
        }
        for (String p : (ArrayList<String>) unlinkedPhones) {
            builder.append(" ").append(p);
        }
        return builder.toString();
    }
}
