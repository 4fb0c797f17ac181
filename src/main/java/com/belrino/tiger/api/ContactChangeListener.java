/*
 * Callback for contact changes. Each event carries the change type, and additions and removals
 * also carry the contact id.
 */
package com.belrino.tiger.api;

public interface ContactChangeListener {
    void onContactChanged(ContactChangeType type);

    void onContactAdded(ContactChangeType type, long id);

    void onContactRemoved(ContactChangeType type, long id);
}
