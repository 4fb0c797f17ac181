/*
 * Backs the contact list with two lists: the full list (allContacts) and the shown subset
 * (visibleContacts). Every position-based method reads only visibleContacts. setContacts replaces
 * the full list and asks ContactsFilter to run the last query again. The filter's publishResults
 * then swaps in a new visibleContacts and notifies the list. getView inflates or recycles a
 * contact_item row, shows an initial-letter header only where the initial changes from the row
 * above, and loads the avatar through PhoneEngine's record service.
 */
package com.zalrano.lion.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

// the adapter of list view displaing contacts
public class ContactsAdapter extends BaseAdapter implements Filterable
{
    ArrayList allContacts;
    /**
     * The subset on screen. ContactsFilter.publishResults replaces it as a whole, and an empty
     * query makes it the same list object as allContacts.
     */
    ArrayList visibleContacts;
    private LayoutInflater inflater;
    private ContactsFilter filter;

    public ContactsAdapter(Context context)
    {
        inflater = null;
        filter = new ContactsFilter(this);
        inflater = LayoutInflater.from(context);
        allContacts = new ArrayList();
        visibleContacts = new ArrayList();
    }

    // get the index of the contact
    private String getInitial(IContactBase contactbase)
    {
        // The result is one character taken from the contact's number, not its name. A leading
        // uppercase letter, lowercase letter or decimal digit (Character types 1, 2 and 9) is kept
        // and uppercased; any other character, or an empty number, gives '#'. Example: "5551"
        // gives "5" and "+1555" gives "#".
        char c = '#';
        if (!TextUtils.isEmpty(contactbase.getNumber()))
        {
            char c1 = contactbase.getNumber().charAt(0);
            int i = Character.getType(c1);
            if (i == 1 || i == 2 || i == 9)
            {
                c = Character.toUpperCase(c1);
            }
        }
        return Character.toString(c);
    }

    /**
     * Re-applies the last filter query, so a search typed earlier stays in effect. The visible
     * list is then updated when the filter publishes, not inside this call.
     */
    public void setContacts(ArrayList arraylist)
    {
        allContacts = arraylist;
        if (visibleContacts == null)
        {
            visibleContacts = arraylist;
            notifyDataSetChanged();
            return;
        } else
        {
            filter.refilter();
            return;
        }
    }

    @Override
    public int getCount()
    {
        return visibleContacts.size();
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    @Override
    public Object getItem(int i)
    {
        return visibleContacts.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return (long)i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        Logger2.debug((new StringBuilder("getView(), position = ")).append(i).append(", convert view = ").append(view).toString());
        ContactViewHolder contactviewholder;
        if (view == null)
        {
            view = inflater.inflate(R.layout.contact_item, viewgroup, false);
            contactviewholder = new ContactViewHolder(this);
            contactviewholder.initialTagContainer = view.findViewById(R.id.contact_initial_tag);
            contactviewholder.initialLetter = (TextView)view.findViewById(R.id.contact_initial_tag_letter);
            contactviewholder.avatar = (ImageView)view.findViewById(R.id.iv_contact_avatar);
            contactviewholder.divider = view.findViewById(R.id.contact_list_gray_divider);
            contactviewholder.nameText = (TextView)view.findViewById(R.id.tv_contact_name);
            contactviewholder.lionBadge = (ImageView)view.findViewById(R.id.iv_islion);
            view.setTag(contactviewholder);
        } else
        {
            contactviewholder = (ContactViewHolder)view.getTag();
        }
        IContactBase contact = (IContactBase)getItem(i);
        String s = getInitial(contact);
        Logger2.debug((new StringBuilder("getView(), initial tag = ")).append(s).toString());
        // A header appears on row 0 and wherever the initial differs from the row above, so
        // letters group only if the visible list is already ordered by initial. Example: initials
        // 1,1,5 show headers on rows 0 and 2. In code 0 is VISIBLE and 8 is GONE, so the divider
        // takes the header's place within a group.
        if (i == 0 || !getInitial((IContactBase)visibleContacts.get(i - 1)).equals(s))
        {
            contactviewholder.initialTagContainer.setVisibility(0);
            contactviewholder.initialLetter.setText(s);
            contactviewholder.divider.setVisibility(8);
        } else
        {
            contactviewholder.initialTagContainer.setVisibility(8);
            contactviewholder.divider.setVisibility(0);
        }
        contactviewholder.nameText.setText(contact.getName());
        PhoneEngine.getInstance().getRecordService().loadAvatar(contactviewholder.avatar, contact, -1);
        ImageView imageview = contactviewholder.lionBadge;
        // The parameter i is reused to hold a visibility code: the badge is VISIBLE (0) when
        // isHidden() is true, and otherwise INVISIBLE (4), which keeps its layout space.
        if (contact.isHidden())
        {
            i = 0;
        } else
        {
            i = 4;
        }
        imageview.setVisibility(i);
        return view;
    }
}
