/*
 * Clears the favorite mark of every contact in FavoritesFragment.favoriteContacts on a background
 * thread, then refreshes the favorites grid adapter on the UI thread. doInBackground and
 * onPostExecute are the AsyncTask entry points and only pass on to removeFavorites and
 * refreshFavorites.
 */
package com.zalrano.lion.contacts;

import android.os.AsyncTask;

import com.belrino.tiger.api.IContactBase;
import com.belrino.tiger.dao.AllContactDao;

import java.util.Iterator;

// remove the contacts in the favorites tab
class RemoveFavoritesTask extends AsyncTask
{
    final FavoriteMoreMenuListener moreMenuListener;

    RemoveFavoritesTask(FavoriteMoreMenuListener moreMenuListener) {
        this.moreMenuListener = moreMenuListener;
    }

    // in background thread
    protected Void removeFavorites(Void avoid[])
    {
        IContactBase contactbase;
        // markFavorite sits in the for loop's update clause, so it runs for each contact right
        // after the body fetches that contact.
        for (Iterator iterator = moreMenuListener.fragment.favoriteContacts.iterator(); iterator.hasNext(); AllContactDao.getInstance().markFavorite(contactbase.getId(), false))
        {
            contactbase = (IContactBase)iterator.next();
        }

        return null;
    }

    // called in UI thread
    protected void refreshFavorites(Void void1)
    {
        moreMenuListener.fragment.favoritesAdapter.refresh();
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return removeFavorites((Void[])aobj);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        refreshFavorites((Void)obj);
    }
}
