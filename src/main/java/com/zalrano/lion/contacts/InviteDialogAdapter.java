/*
 * Feeds the invite dialog. Row 0 is a plain TextView holding the long invite description, and rows
 * 1..n show the label and number of items 0..n-1. The description row is disabled, so only address
 * rows can be chosen.
 */
package com.zalrano.lion.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.ContactItem;

import java.util.ArrayList;

// the adapter for number list when inviting people to hitalk
class InviteDialogAdapter extends BaseAdapter {
    final ContactInfo contactInfo;
    private ArrayList items;

    InviteDialogAdapter(ContactInfo contactInfo, ArrayList arraylist)
    {
        super();
        this.contactInfo = contactInfo;
        items = arraylist;
    }

    @Override
    public int getCount()
    {
        // Adds one row for the description; for example, two addresses give a count of 3.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int i)
    {
        // Takes an index into items, not a row position, so getView passes i - 1.
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return 0L;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        if (i == 0)
        {
            view = new TextView(contactInfo);
            TextView textview = (TextView)view;
            textview.setPadding(20, 20, 20, 20);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text size is 17sp.
            textview.setTextSize(2, 17F);
            textview.setText(R.string.invite_friends_long_description);
            return view;
        }
        // The description row is never tagged, so when it comes back as a recycled view it is
        // replaced by a freshly inflated address row.
        if (view == null || view.getTag() == null)
        {
            view = contactInfo.getLayoutInflater().inflate(R.layout.invite_dialog_number_list_item, viewgroup, false);
            InviteItemHolder newholder = new InviteItemHolder(this);
            newholder.labelView = (TextView)view.findViewById(R.id.invite_dialog_number_list_item_label);
            newholder.numberView = (TextView)view.findViewById(R.id.invite_dialog_number_list_item_number);
            view.setTag(newholder);
        }
        InviteItemHolder itemholder = (InviteItemHolder)view.getTag();
        ContactItem contactitem = (ContactItem)getItem(i - 1);
        itemholder.labelView.setText(contactitem.label);
        itemholder.numberView.setText(contactitem.number);
        return view;
    }

    @Override
    public boolean isEnabled(int i)
    {
        return i != 0;
    }
}
