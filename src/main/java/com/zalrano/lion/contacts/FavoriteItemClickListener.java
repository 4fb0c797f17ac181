/*
 * Opens the ContactInfo screen for a tapped favorite, passing that contact from
 * FavoritesFragment.favoriteContacts as the "contact" extra.
 */
package com.zalrano.lion.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.belrino.tiger.api.IContactBase;

// when clicks a contact in the favorites grid
class FavoriteItemClickListener implements AdapterView.OnItemClickListener
{
    final FavoritesFragment fragment;

    FavoriteItemClickListener(FavoritesFragment favoritesFragment) {
        fragment = favoritesFragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id)
    {
        // The grid position indexes favoriteContacts directly, so that list must stay in the same
        // order as the grid adapter's items.
        IContactBase contact = (IContactBase)fragment.favoriteContacts.get(position);
        Intent intent = new Intent(fragment.getActivity(), com.zalrano.lion.contacts.ContactInfo.class);
        intent.putExtra("contact", contact);
        fragment.startActivity(intent);
    }
}
