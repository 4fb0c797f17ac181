/*
 * Presents contacts as a sectioned list: contacts are grouped by a one-character initial in a
 * sorted TreeMap. The flat position space gives each section one header row followed by that
 * section's contacts. getCount, getItem and getItemViewType all walk filteredSections in key order
 * to map a position to a header (type 0, disabled) or a contact (type 1). ContactSectionFilter
 * swaps in a narrowed filteredSections, while sections keeps the full grouping it filters from.
 */
package com.zalrano.lion.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.contacts.ContactSnapshot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class ContactSectionAdapter extends BaseAdapter implements Filterable {
    /**
     * Maps each initial string to an ArrayList of ContactSnapshot; String ordering puts the "*"
     * section ahead of ASCII digits and letters.
     */
    TreeMap sections = new TreeMap();
    /**
     * Starts as the same map object as sections and is replaced by the filter's results.
     */
    TreeMap filteredSections;
    private LayoutInflater inflater = null;
    private Filter filter = new ContactSectionFilter( this );

    public ContactSectionAdapter( ArrayList contacts, Context context ) {
        inflater = LayoutInflater.from( context );
        groupContacts( contacts );
    }

    /**
     * Uses the uppercased first character when it is a cased letter or decimal digit, otherwise
     * "*"; for example "bob" gives "B", while "+44" and an empty name give "*". Letters with no
     * case also fall under "*".
     */
    private String initialOf( ContactSnapshot contact ) {
        char c = '*';
        if ( contact.getName().length() > 0 ) {
            char first = contact.getName().charAt( 0 );
            int type = Character.getType( first );
            if ( type == Character.UPPERCASE_LETTER
                || type == Character.LOWERCASE_LETTER
                || type == Character.DECIMAL_DIGIT_NUMBER ) {
                c = Character.toUpperCase( first );
            }
        }
        return Character.toString( c );
    }

    private void groupContacts( ArrayList contacts ) {
        for ( ContactSnapshot contact : (ArrayList<ContactSnapshot> )contacts ) {
            String initial = initialOf( contact );
            if ( ! sections.containsKey( initial ) ) {
                sections.put( initial, new ArrayList<ContactSnapshot>() );
            }
            ( (ArrayList<ContactSnapshot>) ( sections.get( initial ) ) ).add( contact );
        }
        this.filteredSections = sections;
    }

    @Override
    public int getCount() {
        // Each section adds one header row plus its contacts, so sections of 3 and 1 contacts give
        // 4 + 2 = 6 rows.
        int count = 0;
        for ( ArrayList list : (Collection<ArrayList>) filteredSections.values() ) {
            count += list.size() + 1;
        }
        return count;
    }

    @Override
    public Filter getFilter() {
        return this.filter;
    }

    @Override
    public Object getItem( int position ) {
        int pos = position;
        // Each section's first slot is its key, then pos moves past the header and that section's
        // contacts. With A=[a1,a2] and B=[b1], position 3 yields the key "B" and position 4 yields
        // b1.
        for ( Iterator i = filteredSections.keySet().iterator(); i.hasNext(); ) {
            Object sectionKey = i.next();
            if ( pos == 0 ) {
                return sectionKey;
            }
            pos--;
            ArrayList sectionList = (ArrayList) filteredSections.get( sectionKey );
            if ( pos < sectionList.size() ) {
                return sectionList.get( pos );
            }
            pos -= sectionList.size();
        }
        // This is reached for positions at or past getCount(), and the message shows the remainder
        // left after subtracting every row.
        throw new IndexOutOfBoundsException( "Position " + pos + " out of bounds." );
    }

    public long getItemId( int position ) {
        return 0;
    }

    @Override
    public int getItemViewType( int position ) {
        int pos = position;
        for ( ArrayList list : (Collection<ArrayList>) filteredSections.values() ) {
            if ( pos == 0 ) {
                return 0;
            }
            pos--;
            if ( pos < list.size() ) {
                return 1;
            }
            pos -= list.size();
        }
        throw new IndexOutOfBoundsException( "Position " + pos + " out of bounds." );
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        Object obj = this.getItem( position );
        if ( obj instanceof String ) {
            // Initial
            if ( convertView == null || convertView.getId() != R.id.contact_initial_tag ) {
                convertView = inflater.inflate( R.layout.contact_initial_tag, parent, false );
            }
            TextView initial = (TextView) convertView.findViewById( R.id.contact_initial_tag_letter );
            initial.setText( (String) obj );
            convertView.setEnabled( false );
        } else {
            // Contact
            if ( convertView == null
                || convertView.getId() != R.id.calling_rates_select_item ) {
                convertView = inflater.inflate( R.layout.calling_rates_select_item, parent, false );
                ContactViewHolder holder = new ContactViewHolder( this );
                holder.avatar = (ImageView)convertView.findViewById( R.id.calling_rates_select_avatar );
                holder.name = (TextView)convertView.findViewById( R.id.calling_rates_select_name );
                holder.data = (TextView)convertView.findViewById( R.id.calling_rates_select_data );
                holder.divider = convertView.findViewById( R.id.contact_list_gray_divider );
                convertView.setTag( holder );
            }
            ContactSnapshot user = (ContactSnapshot)obj;
            ContactViewHolder holder = (ContactViewHolder)convertView.getTag();
             // first contact item of a section shows no divider
                if ( position != 0 && isEnabled( position - 1 ) ) {
                    holder.divider.setVisibility( View.VISIBLE );
                } else {
                    holder.divider.setVisibility( View.GONE );
                }
                holder.name.setText( user.getName() );
                // ContactLoadTask adds one phone to each snapshot, and index 0 is the number that
                // ContactSelectListener later reads back from this view.
                holder.data.setText( (CharSequence) user.getPhones().get( 0 ) );
        }
        return convertView;
    }

    @Override
    public boolean isEnabled( int position ) {
        return 1 == this.getItemViewType( position );
    }
}
