/*
 * Lists the email addresses of the contact shown on a ContactInfo screen. The emails are read from
 * the PhoneContact again on every count, item or row request. A dummy or null contact gives zero
 * rows. The dummy check is redone in notifyDataSetChanged, so a contact swapped into contactInfo
 * is picked up when the list is refreshed.
 */
package com.zalrano.lion.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.contacts.DummyContact;
import com.belrino.tiger.contacts.PhoneContact;

class EmailListAdapter extends BaseAdapter
{
    final ContactInfo contactInfo;
    /**
     * A cached DummyContact check that only the constructor and notifyDataSetChanged update.
     */
    private boolean isDummyContact;

    public EmailListAdapter(ContactInfo contactInfo)
    {
        super();
        this.contactInfo = contactInfo;
        isDummyContact = contactInfo.contact instanceof DummyContact;
    }

    @Override
    public int getCount()
    {
        if (isDummyContact || contactInfo.contact == null)
        {
            return 0;
        } else
        {
            // Any contact that is neither dummy nor null is cast to PhoneContact here.
            return ((PhoneContact)contactInfo.contact).getEmails().size();
        }
    }

    @Override
    public Object getItem(int i)
    {
        return ((PhoneContact)contactInfo.contact).getEmails().get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        EmailItemHolder emailitemholder;
        if (view == null)
        {
            // Inflated with a null parent, so the root's layout params from the item layout are
            // not applied against a parent.
            view = contactInfo.getLayoutInflater().inflate(R.layout.contact_info_email_list_item, null);
            emailitemholder = new EmailItemHolder(this);
            emailitemholder.numberView = (TextView)view.findViewById(R.id.contact_info_item_number);
            emailitemholder.labelView = (TextView)view.findViewById(R.id.contact_info_item_label);
            view.setTag(emailitemholder);
        } else
        {
            emailitemholder = (EmailItemHolder)view.getTag();
        }
        emailitemholder.numberView.setText(((ContactItem)((PhoneContact)contactInfo.contact).getEmails().get(i)).number);
        emailitemholder.labelView.setText(((ContactItem)((PhoneContact)contactInfo.contact).getEmails().get(i)).label);
        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Checked again before notifying, so getCount matches the current contact.
        isDummyContact = contactInfo.contact instanceof DummyContact;
        super.notifyDataSetChanged();
    }
}
