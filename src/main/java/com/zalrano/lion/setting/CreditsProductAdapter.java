/*
 * Supplies the rows of the credit purchase choice dialog, showing each string item from
 * CreditsPurchaseDialog in a padded TextView.
 */
package com.zalrano.lion.setting;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class CreditsProductAdapter extends BaseAdapter {
    private ArrayList items;
    final CreditsPurchaseDialog owner;

    CreditsProductAdapter( final CreditsPurchaseDialog owner, ArrayList items ) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem( int position ) {
        return items.get( position );
    }

    @Override
    public long getItemId( int position ) {
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // A new TextView is built for every row and convertView is not reused; the view uses the
        // dialog owner's context.
        final TextView textView = new TextView( owner.context );
        textView.setPadding( 20, 20, 20, 20 );
        textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, 17 );
        textView.setText( (String) items.get( position ) );
        return textView;
    }

    @Override
    public boolean isEnabled( int position ) {
        // Every product row can be chosen.
        return true;
    }
}
