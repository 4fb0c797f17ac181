/*
 * Holds one phone number for a contact id, with the query object that made it. Ordering and
 * equality both compare only the number text, so sorting brings equal numbers from different
 * contacts together.
 */
package com.belrino.tiger.dao;

public class ContactNumberEntry implements Comparable {
    public long contactId;
    public String number;
    final LocalContactQuery owner;

    public ContactNumberEntry(LocalContactQuery localContactQuery, long id, String number) {
        owner = localContactQuery;
        contactId = id;
        this.number = number;
    }

    public int compareNumber(ContactNumberEntry another) {
        return number.compareTo(another.number);
    }

    @Override
    public int compareTo(Object another) {
        return compareNumber((ContactNumberEntry) another);
    }

    @Override
    public boolean equals(Object o) {
        return number.equals(((ContactNumberEntry) o).number);
    }
}
