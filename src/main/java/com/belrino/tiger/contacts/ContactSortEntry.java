/*
 * Wraps an IContactBase with a sort key and a display label so that entries can be ordered by
 * contact name. compareTo casts its argument to ContactItem2 and compares the two wrapped names
 * ignoring case. Sorting therefore needs every element to be a ContactItem2 whose contact has a
 * non-null name. getDisplayName returns the sort key and getNumber returns the display label.
 */
package com.belrino.tiger.contacts;

import com.belrino.tiger.api.ContactItem2;
import com.belrino.tiger.api.IContactBase;

/**
 * Stores information of a contact
 */
public class ContactSortEntry implements ContactItem2 {


    private String sortKey;
    private String displayLabel;
    private IContactBase contact;

    public ContactSortEntry(ContactSource source, IContactBase contact, String sortKey, String displayLabel) {
        this.contact = contact;
        this.displayLabel = displayLabel;
        this.sortKey = sortKey;
    }

    public int compareByName(ContactItem2 other) {

        return contact.getName().compareToIgnoreCase(other.getContactBase().getName());
    }


    @Override
    public IContactBase getContactBase() {
        return this.contact;
    }

    @Override
    public String getDisplayName() {
        return this.sortKey;
    }

    @Override
    public String getNumber() {
        return displayLabel;
    }

    @Override
    public int compareTo(Object another) {

        return compareByName((ContactItem2) another);
    }
}
