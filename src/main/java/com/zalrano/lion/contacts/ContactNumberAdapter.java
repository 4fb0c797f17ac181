/*
 * Lists a contact's numbers, each a ContactItem with number and label. Each row gets a message
 * area that opens ContactNumberClickListener for that row's number. The contact and context are
 * shared with that listener and its dialog listeners, which all end in sendInvitation. One enabled
 * flag governs every row.
 */
package com.zalrano.lion.contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.util.CallLauncher;
import com.belrino.tiger.api.ContactItem;
import com.belrino.tiger.api.IContactBase;

import java.util.ArrayList;

public class ContactNumberAdapter extends BaseAdapter {

    Context context;
    IContactBase contact;

    private boolean enabled = true;

    private ArrayList numbers;

    public ContactNumberAdapter( ArrayList arraylist, Context context1, IContactBase icontactbase ) {
        numbers = arraylist;
        context = context1;
        contact = icontactbase;
    }

    /**
     * Anything containing "@" is mailed through CallLauncher with the invite title and message, so
     * s1 is not used there. Any other string becomes an "smsto:" intent: "12345" gives
     * "smsto:12345", and s1, when not null, becomes the prefilled body.
     */
    final void sendInvitation( String s, String s1 ) {
        // check for email address
        if( s.contains("@") ) {
            CallLauncher.sendEmail(context, new String[]{s}, context.getString(R.string.invite_title), context.getString(R.string.invite_message), null, null);
        } else {
            Uri uri = Uri.parse((new StringBuilder()).append("smsto:").append(s).toString());
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            if( s1 != null ) {
                intent.putExtra("sms_body", s1);
            }
            context.startActivity(intent);
        }
    }

    public void setNumbers( ArrayList arraylist ) {
        numbers = arraylist;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the list, so rows already drawn keep their old state until they are bound
     * again.
     */
    public void setEnabled( boolean flag ) {
        enabled = flag;
    }

    public int getCount() {
        return numbers.size();
    }

    public Object getItem( int i ) {
        return numbers.get(i);
    }

    public long getItemId( int i ) {
        return i;
    }

    public View getView( int i, View view, ViewGroup viewgroup ) {
        if( view == null ) {
            view = LayoutInflater.from(context).inflate(R.layout.contact_info_number_list_item, null);
            ContactNumberHolder contactnumberholder = new ContactNumberHolder(this);
            contactnumberholder.numberView = (TextView) view.findViewById(R.id.contact_info_item_number);
            contactnumberholder.labelView = (TextView) view.findViewById(R.id.contact_info_item_label);
            contactnumberholder.messageArea = (RelativeLayout) view.findViewById(R.id.contact_info_item_message);
            view.setTag(contactnumberholder);
        }
        ContactNumberHolder contactnumberholder1 = (ContactNumberHolder) view.getTag();
        String s = ((ContactItem) numbers.get(i)).number;
        String s1 = ((ContactItem) numbers.get(i)).label;
        contactnumberholder1.numberView.setText(s);
        contactnumberholder1.labelView.setText(s1);
        contactnumberholder1.messageArea.setEnabled(enabled);
        // A new listener is set on every bind, so a recycled row sends to its current number and
        // not the one it was first built for.
        contactnumberholder1.messageArea.setOnClickListener(new ContactNumberClickListener(this, s));
        return view;
    }

    /**
     * Returns the same answer for every position, so disabling turns off clicks across the whole
     * list.
     */
    public boolean isEnabled( int i ) {
        return enabled;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
