/*
 * Lists the contact queries ContactLoader can run: the data-row MIME types each one matches and
 * whether phone numbers are validated and normalized.
 */
package com.belrino.tiger.dao;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public enum ContactQueryType{
    RAW_NUMBER_ONLY(new String[] { Phone.CONTENT_ITEM_TYPE }, false),
    NUMBER_ONLY(new String[] { Phone.CONTENT_ITEM_TYPE }, true),
    EMAIL_ONLY(new String[] { Email.CONTENT_ITEM_TYPE }, false),
    NUMBER_EMAIL(new String[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE }, true),
    RAW_NUMBER_EMAIL(new String[] { Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE }, false);

    String selection = "mimetype=?";
    String[] mimeTypes ;
    boolean normalizeNumbers;

    /**
     * The field initializer runs before this body, so selection starts as one clause; with two
     * types it becomes "mimetype=? OR mimetype=?", one placeholder per element of mimeTypes.
     */
    private ContactQueryType(String[] types, boolean normalize){
        // one "mimetype=?" clause per MIME type
        for(int i = 1; i < types.length; i++){
            selection += " OR " + "mimetype=?";
        }

        this.mimeTypes = types;
        this.normalizeNumbers = normalize;
    }
    
}
