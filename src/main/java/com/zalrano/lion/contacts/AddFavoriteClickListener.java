package com.zalrano.lion.contacts;

import android.view.View;

import com.zalrano.lion.MainActivity;

// click listiner for a tip in favorites if no contact in the tab
class AddFavoriteClickListener implements View.OnClickListener {
    final FavoritesFragment fragment;

    AddFavoriteClickListener(FavoritesFragment favoritesFragment) {
        fragment = favoritesFragment;
    }

    /**
     * This assumes the host activity is MainActivity. onTabIndexChanged checks the type first, but
     * this does not.
     */
    @Override
    public void onClick(View view)
    {
        ((MainActivity)fragment.getActivity()).switchTabByTag("add_favorite");
    }
}
