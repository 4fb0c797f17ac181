/*
 * On a long press in the favorites grid, asks the user to confirm removing that contact from
 * favorites. The removal itself is done by RemoveFavoriteDialogListener, using the contact id
 * captured here.
 */
package com.zalrano.lion.contacts;

import android.view.View;
import android.widget.AdapterView;

import com.hitalkphone.hitalk.R;
import com.belrino.tiger.api.IContactBase;

// when long click a contact in the favorites grid
class FavoriteItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    final FavoritesFragment fragment;

    FavoriteItemLongClickListener(FavoritesFragment favoritesFragment) {
        fragment = favoritesFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        long l1 = ((IContactBase)fragment.favoriteContacts.get(i)).getId();
        (new android.app.AlertDialog.Builder(fragment.getActivity())).setTitle(R.string.remove_from_favorites).setPositiveButton(R.string.dialog_remove, new RemoveFavoriteDialogListener(this, l1)).setNegativeButton(R.string.cancel, null).show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
