package com.belrino.tiger.api;

/**
 * One phone number or email address of a contact, with its type label and whether it is known to
 * the server as an app user.
 */
public class ContactItem {
    public String number;
    public String label;
    public boolean uploaded;

    public ContactItem(String number, String label, boolean uploaded) {
        this.number = number;
        this.label = label;
        this.uploaded = uploaded;
    }
}
