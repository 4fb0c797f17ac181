/*
 * Logs an InviteHeart_Clicked event and opens the heart page through the parent ContactsFragment
 * when the favorites tab's heart button is tapped.
 */
package com.zalrano.lion.contacts;

import android.view.View;

import com.tormerio.analytics.Analytics;

// when click on the heart button in favorites tab
class FavoritesHeartListener implements View.OnClickListener {
    final FavoritesFragment fragment;

    FavoritesHeartListener(FavoritesFragment favoritesFragment) {
        fragment = favoritesFragment;
    }

    @Override
    public void onClick(View view)
    {
        Analytics.getInstance().logEvent("InviteHeart_Clicked");
        ((ContactsFragment)fragment.childFragment).showHeartPage();
    }
}
