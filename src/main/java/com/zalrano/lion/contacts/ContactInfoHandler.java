/*
 * Fills in a contact detail screen when message 0 arrives, reading and writing the fields of the
 * ContactInfo it was built with. For a contact implementing IPhoneContact it sets the name, phone
 * and email lists, avatar, invite and app-area visibility and the favourite icon, and wires the
 * two header buttons to FavoriteClickListener and MoreButtonListener. Any other contact gets a
 * reduced header whose second button becomes an add-contact button. A null contact closes the
 * screen, so the contact must be set before the message is sent.
 */
package com.zalrano.lion.contacts;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.IPhoneContact;
import com.belrino.tiger.contacts.PhoneContact;
import com.belrino.tiger.dao.LionUserDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The no-argument Handler constructor binds to the Looper of the constructing thread, and
 * handleMessage touches views, so this must be built on the UI thread.
 */
class ContactInfoHandler extends Handler {
    final ContactInfo contactInfo;
    ContactInfoHandler(ContactInfo contactInfo){
        super();
        this.contactInfo = contactInfo;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {

            // Message 0 is the only one acted on; every other what value falls through to the
            // default branch and is ignored.
            case 0: {
                if (contactInfo.contact == null) {
                    Logger2.error("contact is null");
                    contactInfo.finish();
                } else {

                    // The phone branch fills both list adapters, while the other branch only sets
                    // emails and the header buttons.
                    if (contactInfo.contact instanceof IPhoneContact) {


                        contactInfo.nameText.setText(contactInfo.getContactName());
                        contactInfo.phoneAdapter
                                .setNumbers(((IPhoneContact) contactInfo.contact)
                                        .getPhoneNumbers());

                        contactInfo.contactManager.loadAvatar(
                                contactInfo.avatarView, contactInfo.contact, -1);

                        // Each list is resized to its content before its area is shown or hidden
                        // by adapter count, e.g. zero numbers leaves the phone area GONE.
                        ContactInfo.fitListViewToContent(contactInfo.phoneList);
                        contactInfo.findViewById(
                                R.id.contact_info_phone_area).setVisibility(
                                contactInfo.phoneAdapter.getCount() > 0 ? View.VISIBLE
                                        : View.GONE);
                        contactInfo.emailAdapter.notifyDataSetChanged();
                        ContactInfo.fitListViewToContent(contactInfo.emailList);

                        contactInfo.findViewById(
                                R.id.contact_info_email_area).setVisibility(
                                contactInfo.emailAdapter.getCount() > 0 ? View.VISIBLE
                                        : View.GONE);

                        // Keeps only the numbers LionUserDao reports as app users, so a contact
                        // with three numbers of which one is registered yields a one-element
                        // emails array.
                        List<String> phones = new ArrayList<String>();
                        for (ContactItem phone : (ArrayList<ContactItem>) ((PhoneContact) contactInfo.contact)
                                .getPhoneNumbers()) {
                            if (LionUserDao.getInstance().isLionUser(
                                    phone.number)) {
                                phones.add(phone.number);
                            }
                        }
                        contactInfo.emails = phones.toArray(new String[phones
                                .size()]);

                        // Invite is hidden for hidden contacts and for contacts with no phone or
                        // email entries at all (0 + 0 <= 0); otherwise it is shown.
                        if (contactInfo.contact.isHidden()
                                || contactInfo.emailAdapter.getCount()
                                + contactInfo.phoneAdapter.getCount() <= 0) {
                            contactInfo.inviteButton.setVisibility(View.GONE);

                        } else {
                            contactInfo.inviteButton.setVisibility(View.VISIBLE);

                        }
                        // The app area is shown exactly when the contact is hidden, the reverse of
                        // the invite rule for contacts that have entries.
                        contactInfo.hitalkArea
                                .setVisibility(contactInfo.contact.isHidden() ? View.VISIBLE
                                        : View.GONE);

                        contactInfo.editButton
                                .setImageResource(contactInfo.contact.isFavorite() ? R.drawable.contacts_info_favorite_icon_highlighted
                                        : R.drawable.contacts_info_favorite_icon);

                        contactInfo.editWrapper.setVisibility(View.VISIBLE);
                        // Fresh listeners are attached each time message 0 is handled, replacing
                        // any from an earlier pass.
                        contactInfo.editWrapper.setOnClickListener(new FavoriteClickListener(this));

                        contactInfo.deleteButton
                                .setImageResource(R.drawable.general_more_button);

                        contactInfo.deleteWrapper.setVisibility(View.VISIBLE);
                        contactInfo.deleteWrapper.setOnClickListener(new MoreButtonListener(this));

                    } else {

                        // Non-phone contacts get no favourite toggle, and the second header slot
                        // is reused as an add-contact button.
                        contactInfo.editWrapper.setVisibility(View.GONE);

                        boolean isHiddenState = contactInfo.contact.isHidden();
                        // Here the emails array holds just the display name, one element long.
                        contactInfo.emails = new String[]{contactInfo
                                .getContactName()};

                        contactInfo.inviteButton
                                .setVisibility(isHiddenState ? View.GONE
                                        : View.VISIBLE);

                        contactInfo.hitalkArea
                                .setVisibility(isHiddenState ? View.VISIBLE
                                        : View.GONE);

                        contactInfo.deleteButton
                                .setImageResource(R.drawable.message_chat_addcontact_button);

                        contactInfo.deleteWrapper.setVisibility(View.VISIBLE);
                        contactInfo.deleteWrapper.setOnClickListener(new AddContactListener(this));
                    }

                }

            }
            break;
            default:
                break;
        }
    }
}
