/*
 * Handles the confirm button of the long-press dialog: clears the favorite mark for the captured
 * contact id in AllContactDao, then refreshes the favorites grid adapter.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;

import com.belrino.tiger.dao.AllContactDao;

// after long click the contact in favortie list and choose "remove"
class RemoveFavoriteDialogListener implements android.content.DialogInterface.OnClickListener {
    final FavoriteItemLongClickListener itemLongClickListener;
    private final long contactId;

    RemoveFavoriteDialogListener(FavoriteItemLongClickListener itemLongClickListener, long contactId) {
        this.itemLongClickListener = itemLongClickListener;
        this.contactId = contactId;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The id was fixed at long-press time, so the list changing order meanwhile does not
        // change which contact is unmarked.
        AllContactDao.getInstance().markFavorite(contactId, false);
        itemLongClickListener.fragment.favoritesAdapter.refresh();
    }
}
