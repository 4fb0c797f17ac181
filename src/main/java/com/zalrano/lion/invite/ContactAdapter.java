/*
 * Backs the invite list: contacts are grouped under one-character initials in a sorted map, and
 * each group appears as a header row followed by its contacts. Position lookups walk the groups in
 * key order, counting one row per header plus one per contact. A per-contact checked flag drives
 * the checkboxes, is flipped by clicks and by bulk select or deselect, and is read back by
 * getSelectedContacts. The filter replaces only the displayed groups.
 */
package com.zalrano.lion.invite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem2;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public class ContactAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable {
    /**
     * Displayed groups; starts as contactsByInitial itself and is replaced by filter results.
     */
    TreeMap sections;
    /**
     * Holds a checked flag for every loaded contact, and keeps it across filtering.
     */
    private HashMap checkedState = new HashMap();
    /**
     * Full grouping of all loaded contacts; the filter always searches this map.
     */
    TreeMap contactsByInitial = new TreeMap();
    private LayoutInflater inflater = null;
    private Filter filter = new ContactFilter(this);

    public ContactAdapter(ArrayList contactItems, Context context) {
        inflater = LayoutInflater.from(context);
        groupContacts(contactItems);
    }

    /**
     * Upper-cases a first letter or decimal digit and otherwise uses "*", as it also does for an
     * empty name: "anna" gives "A" and "+49" gives "*". The TreeMap sorts "*" before digits and
     * letters.
     */
    private String getInitial(ContactItem2 contact) {
        char initialChar = '*';
        if(contact.getContactBase().getName().length()>0) {
            initialChar = contact.getContactBase().getName().charAt(0);
            int charType = Character.getType(initialChar);
            boolean isAlpha = (charType==Character.UPPERCASE_LETTER || charType==Character.LOWERCASE_LETTER || charType==Character.DECIMAL_DIGIT_NUMBER);
            initialChar = isAlpha ? Character.toUpperCase(initialChar): '*';
        }
        return Character.toString(initialChar);
    }

    private void groupContacts(ArrayList contacts) {
        //Map contacts by initial
        for(ContactItem2 contactItem:(ArrayList<ContactItem2>)contacts) {
            String initial = getInitial(contactItem);
            if(!contactsByInitial.containsKey(initial))
                contactsByInitial.put(initial, new ArrayList<ContactItem2>());
            ((ArrayList)contactsByInitial.get(initial)).add(contactItem);
            // Contacts whose display name contains "@" start checked.
            checkedState.put(contactItem, contactItem.getDisplayName().contains("@"));
        }
        sections = contactsByInitial;
    }

    public void selectAll() {
        // Only the displayed groups are touched, so contacts hidden by a filter keep their flags.
        for (ArrayList<ContactItem2> dataLists:(Collection<ArrayList<ContactItem2>>)sections.values()) {
            for (ContactItem2 contact : dataLists) {
                checkedState.put(contact, true);
            }
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (ArrayList<ContactItem2> dataLists:(Collection<ArrayList<ContactItem2>>)sections.values()) {
            for (ContactItem2 contact : dataLists) {
                checkedState.put(contact, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only checked contacts in the displayed groups are returned, in group order.
     */
    public ArrayList getSelectedContacts() {
        ArrayList selected = new ArrayList();
        for (ArrayList<ContactItem2> dataLists:(Collection<ArrayList<ContactItem2>>)sections.values()) {
            for (ContactItem2 contact : dataLists) {
                if((Boolean)checkedState.get(contact))
                    selected.add(contact);
            }
        }
        return selected;
    }


    @Override
    public int getCount() {
        // Groups A with 2 contacts and B with 3 contacts give 2+1 plus 3+1, so 7 rows.
        int count = 0;
        for (ArrayList<ContactItem2> dataLists:(Collection<ArrayList<ContactItem2>>)sections.values()) {
            count += 1+dataLists.size();     //1 for the letter divider
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int i) {
        // Subtracts each header and group size until the position lands inside a group. With A(2)
        // and B(3), position 3 returns header "B" and position 4 returns B's first contact.
        for (String key:(Set<String>)sections.keySet()) {
            if (i == 0)
                return key;
            --i;

            ArrayList dataList = (ArrayList)sections.get(key);
            if (i < dataList.size())
                return dataList.get(i);

            i -= dataList.size();
        }
        throw new IndexOutOfBoundsException("Position " + i + " out of bounds.");
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int i) {
        // Uses the same walk as getItem, returning 0 for headers and 1 for contacts, which matches
        // the two types from getViewTypeCount.
        for (ArrayList<ContactItem2> dataLists: (Collection<ArrayList<ContactItem2>>)sections.values()) {
            if (i == 0)
                return 0;
            --i;

            if (i < dataLists.size())
                return 1;
            i -= dataLists.size();
        }
        throw new IndexOutOfBoundsException("Position " + i + " out of bounds.");
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Object data = getItem(i);
        if (data instanceof String) {
            // A recycled view is reused only if its id shows it is the same kind of row.
            if(view==null || view.getId() != R.id.contact_initial_tag) {
                view = inflater.inflate(R.layout.contact_initial_tag, viewGroup, false);
            }
            ((TextView)view.findViewById(R.id.contact_initial_tag_letter)).setText((String)data);
        } else {
            ContactItem2 contactItem = (ContactItem2)data;
            if(view==null || view.getId() != R.id.contact_item) {
                view = inflater.inflate(R.layout.invite_list_item, viewGroup, false);
            }
            // The gray separator shows only when the previous row is a contact, so the first
            // contact in a group has none.
            if((i != 0) && (getItemViewType(i - 1) != 0)){
                view.findViewById(R.id.contact_list_gray_divider).setVisibility(View.VISIBLE);
            }
            else{
                view.findViewById(R.id.contact_list_gray_divider).setVisibility(View.GONE);
            }

            ((TextView)view.findViewById(R.id.tv_invite_name)).setText(contactItem.getContactBase().getName());
            ImageView avatar =(ImageView)view.findViewById(R.id.iv_invite_avatar);
            PhoneEngine.getInstance().getRecordService().loadAvatar(avatar, contactItem.getContactBase(), -1);
            ((TextView)view.findViewById(R.id.tv_invite_data)).setText(contactItem.getDisplayName());
            ((CheckBox)view.findViewById(R.id.cb_invite_check)).setChecked((Boolean)checkedState.get(contactItem));
            // onItemClick reads the contact back from this tag.
            view.setTag(contactItem);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int i) {
        // Headers are disabled, so clicks reach only contact rows, which carry a tag.
        return 1 == getItemViewType(i);

    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        ContactItem2 item = (ContactItem2)view.getTag();
        // Flips the flag and updates the row's checkbox directly, without a full list refresh.
        checkedState.put(item, !(Boolean)checkedState.get(item));
        ((CheckBox)view.findViewById(R.id.cb_invite_check)).setChecked((Boolean)checkedState.get(item));
    }


}
