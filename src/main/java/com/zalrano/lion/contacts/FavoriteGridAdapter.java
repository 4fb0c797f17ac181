/*
 * Fills the favorites grid from FavoritesFragment state. refresh reloads favoriteContacts from the
 * contact manager, updates the screen's empty state and then notifies the grid. getView draws each
 * contact's avatar, name and badge.
 */
package com.zalrano.lion.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.IContactBase;

/**
 * Backs a grid with the contacts list held on the favorites screen. The adapter keeps no copy, so
 * count, items and rows always follow whatever contactsScreen.favoriteContacts currently points to.
 */
class FavoriteGridAdapter extends BaseAdapter {
    final FavoritesFragment contactsScreen;
    private LayoutInflater inflater;

    public FavoriteGridAdapter( FavoritesFragment contactsScreen1, Context context ) {
        contactsScreen = contactsScreen1;
        inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        // The new list is assigned before the empty-state update and the redraw, so both run
        // against it; getCount and getItem read this field directly.
        contactsScreen.favoriteContacts = contactsScreen.contactManager.getDummyContacts();
        contactsScreen.updateEmptyState();
        notifyDataSetChanged();
    }

    public int getCount() {
        return contactsScreen.favoriteContacts.size();
    }

    public Object getItem( int i ) {
        return contactsScreen.favoriteContacts.get(i);
    }

    public long getItemId( int i ) {
        return 0L;
    }

    public View getView( int i, View view, ViewGroup viewgroup ) {
        // Cells are inflated once and then reused; the holder tag saves the three view lookups on
        // later binds.
        if( view == null ) {
            view = inflater.inflate(R.layout.favorite_grid_item, null);
            FavoriteGridHolder favoritegridholder = new FavoriteGridHolder(this);
            favoritegridholder.avatar = (ImageView) view.findViewById(R.id.favorite_grid_item_avatar);
            favoritegridholder.nameView = (TextView) view.findViewById(R.id.favorite_grid_item_name);
            favoritegridholder.badgeView = (ImageView) view.findViewById(R.id.favorite_grid_item_hitalk_badge);
            view.setTag(favoritegridholder);
        }
        FavoriteGridHolder favoritegridholder1 = (FavoriteGridHolder) view.getTag();
        IContactBase icontactbase = (IContactBase) getItem(i);
        // The avatar is requested on every bind, since a recycled image view may still show the
        // previous contact.
        contactsScreen.contactManager.loadAvatarSized(favoritegridholder1.avatar, icontactbase, -1, R.drawable.contacts_favorite_default_avatar);
        favoritegridholder1.nameView.setText(icontactbase.getName());
        // The badge shows only for contacts whose isHidden() is true; for all others it collapses
        // with GONE.
        favoritegridholder1.badgeView.setVisibility(icontactbase.isHidden() ? View.VISIBLE : View.GONE);
        return view;
    }

}
