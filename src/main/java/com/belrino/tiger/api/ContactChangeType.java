/*
 * The three groups a contact change can come from, given to ContactChangeListener callbacks.
 */
package com.belrino.tiger.api;

public enum ContactChangeType {
    LOCAL_CONTACT_CHANGE, GMAIL_CONTACT_CHANGE, DUMMY_CONTACT_CHANGE
}
