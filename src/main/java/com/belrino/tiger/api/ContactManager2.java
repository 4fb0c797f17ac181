/*
 * Contract for a contact store. It searches and lists contacts by match type or by group, looks
 * one up by id or by key, converts a contact to a phone contact, sets a named flag and registers
 * change listeners. The avatar loaders write into a given ImageView and take a default resource
 * id.
 */
package com.belrino.tiger.api;

import android.widget.ImageView;

import java.util.ArrayList;

public interface ContactManager2 {
    ArrayList searchContacts(String query, ContactMatchType type);

    void addContactChangeListener(ContactChangeListener listener);

    void removeContactChangeListener(ContactChangeListener listener);

    ArrayList getAllContacts();

    ArrayList getContactsByType(ContactMatchType type);

    ArrayList getGmailContacts();

    ArrayList getDummyContacts();

    ArrayList getLocalContacts();

    IContactBase getContactById(long contactId);

    IContactBase getContactByKey(String key, ContactMatchType matchType);

    IPhoneContact toPhoneContact(IContactBase contact);

    void setContactFlag(String field, boolean value);

    void loadAvatar(final ImageView imageView, final IContactBase contact, final int defaultAvatarResId);

    /**
     * Same as loadAvatar, but one size is used for both width and height.
     */
    void loadAvatarSized(final ImageView imageView, final IContactBase contact, final int defaultAvatarResId,
            int avatarWidthAndHeight);
}
