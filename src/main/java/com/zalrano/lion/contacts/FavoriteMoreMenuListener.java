package com.zalrano.lion.contacts;

import android.content.DialogInterface;

// listening the click on dialog after user clicks the button "more"
class FavoriteMoreMenuListener implements DialogInterface.OnClickListener {
    final FavoritesFragment fragment;

    FavoriteMoreMenuListener(FavoritesFragment favoritesFragment) {
        fragment = favoritesFragment;
    }

    /**
     * Only menu entry 0, remove all, has an action; other entries just close the dialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int select)
    {
        if (select == 0)
        {
            (new RemoveFavoritesTask(this)).execute(new Void[0]);
            return;
        }
    }
}
