/*
 * Sets the contact's hidden flag to the negation of its favourite flag, then redraws the star icon
 * from the favourite flag.
 */
package com.zalrano.lion.contacts;

import android.view.View;

import com.hitalkphone.hitalk.R;

class FavoriteClickListener implements View.OnClickListener {
    final ContactInfoHandler handler;
    FavoriteClickListener(ContactInfoHandler handler){
        super();
        this.handler = handler;
    }
    @Override
    public void onClick(View view) {
        handler.contactInfo.contact.setHidden(!handler.contactInfo.contact.isFavorite());
        handler.contactInfo.editButton
                .setImageResource(handler.contactInfo.contact.isFavorite() ? R.drawable.contacts_info_favorite_icon_highlighted
                        : R.drawable.contacts_info_favorite_icon);

    }
}
