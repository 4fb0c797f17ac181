/*
 * Adapter for the recipient list, filled by LoadContactsTask and narrowed by ContactFilter. It
 * keeps two lists: contactList, the full list sorted hidden-first, and filteredList, which every
 * list-view query reads and which the filter replaces. Rows therefore hold either IContactBase
 * entries (full list) or ContactItem2 entries (search hits), and getView renders the two
 * differently.
 */
package com.zalrano.lion.message;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem2;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;
import java.util.Collections;

class ContactListAdapter extends BaseAdapter implements Filterable
{

    public ContactListAdapter(MessageToActivity a, ArrayList list)
    {
        activity = a;
        inflater = a.getLayoutInflater();
        filter = new ContactFilter(this);
        // Both fields start as the same list object, so the in-place sort below also orders the
        // unfiltered view.
        contactList = list;
        filteredList = list;
        // Sorting mutates the caller's list; hidden contacts move to the front while the others
        // keep their order, since Collections.sort is stable.
        Collections.sort(contactList, new ContactOrderComparator(this));
    }

    public int getCount()
    {
        return filteredList.size();
    }

    public Filter getFilter()
    {
        return filter;
    }

    public Object getItem(int position)
    {
        return filteredList.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0L;
    }

    public int getItemViewType(int position)
    {
        // The bound check matches getView; with a single view type, any convertView can be reused
        // for any row.
        if (position >= getCount())
        {
            throw new IndexOutOfBoundsException("Position " + position + " out of bounds.");
        }
        else
        {
            return 0;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (position >= getCount())
        {
            throw new IndexOutOfBoundsException((new StringBuilder()).append("Position ").append(position).append(" out of bounds.").toString());
        }
        else
        {
            // Reuse the recycled row when given; inflate only when none exists.
            if (convertView == null) {
        		convertView = inflater.inflate(R.layout.message_to_list_item, parent, false);
            }
            ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_message_to_avatar);
            TextView name = (TextView) convertView.findViewById(R.id.tv_message_to_name);
            TextView data = (TextView) convertView.findViewById(R.id.tv_message_to_data);
            ImageView lion = (ImageView) convertView.findViewById(R.id.iv_message_to_lion_mark);
            TextView numberType = (TextView) convertView.findViewById(R.id.tv_message_to_number_type);
            Object _item = filteredList.get(position);
            // Full-list entries show only name and avatar; the data and number-type fields are
            // GONE (8).
            if (_item instanceof IContactBase)
            {
                IContactBase contact = (IContactBase) _item;
                PhoneEngine.getInstance().getRecordService().loadAvatar(avatar, contact, -1);
                name.setText(contact.getName());
                data.setVisibility(8);
                if (contact.isHidden())
                {
                    // 0 is VISIBLE and 4 INVISIBLE, so the mark's space stays reserved and names
                    // line up either way.
                    lion.setVisibility(0);
                } else
                {
                    lion.setVisibility(4);
                }
                numberType.setVisibility(8);
            } else
            {
            	// Anything that is not an IContactBase is taken as a ContactItem2 search hit,
            	// which also shows its display name and matched number.
            	ContactItem2 contact = (ContactItem2) _item;
                PhoneEngine.getInstance().getRecordService().loadAvatar(avatar, contact.getContactBase(), -1);
                name.setText(contact.getContactBase().getName());
                data.setVisibility(0);
                data.setText(contact.getDisplayName());
                if (contact.getContactBase().isHidden())
                {
                    lion.setVisibility(0);
                } else
                {
                    lion.setVisibility(4);
                }
                numberType.setVisibility(0);
                numberType.setText(contact.getNumber());
            }
            return convertView;
        }
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    final MessageToActivity activity;
    ArrayList contactList;
    /**
     * Replaced wholesale by ContactFilter.publishResults, never edited in place.
     */
    ArrayList filteredList;
    private Filter filter;
    private LayoutInflater inflater;
}
