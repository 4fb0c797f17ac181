/*
 * Shows favorite contacts in a grid backed by FavoriteGridAdapter, or an empty panel with an "add
 * now" link when there are none. onCreate takes the contact manager. onCreateView builds the
 * views, wires the click, long-click and heart listeners, and triggers the first adapter refresh,
 * and onTabShown refreshes again. Bottom-button index 2 goes to the add-favorite tab, and index 3
 * opens a "more" menu whose first entry starts RemoveFavoritesTask.
 */
package com.zalrano.lion.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.BaseTabFragment;
import com.zalrano.lion.MainActivity;
import com.belrino.tiger.api.ContactManager2;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;

public class FavoritesFragment extends BaseTabFragment {


    FavoriteGridAdapter favoritesAdapter;
    ContactManager2 contactManager;
    /**
     * Shared with the grid listeners and RemoveFavoritesTask, which index into it and iterate it.
     * It is created once and kept when the view is recreated.
     */
    ArrayList favoriteContacts;
    private ViewGroup gridContainer;
    private ViewGroup emptyContainer;
    private GridView favoritesGrid;
    private View heartButton;

    final void updateEmptyState()
    {
        // Switches between grid and empty panel by the adapter's count. Only the empty case
        // updates the parent ContactsFragment's bottom buttons, and only when childFragment is
        // set.
        if (favoritesAdapter.getCount() > 0)
        {
            emptyContainer.setVisibility(8);
            gridContainer.setVisibility(0);
            return;
        } else
        {
            emptyContainer.setVisibility(0);
            gridContainer.setVisibility(8);
            if (childFragment != null)
            {
                ((ContactsFragment)childFragment).updateBottomButtons(2, false, false, false);
                return;
            }
        }
    }

    @Override
    public void onTabShown()
    {
        super.onTabShown();
        ((ContactsFragment)childFragment).updateBottomButtons(2, false, true, true);
        if (favoritesAdapter != null)
        {
            favoritesAdapter.refresh();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // Reports the back press as handled only while there is at least one favorite. A null or
        // empty list lets it pass.
        return favoriteContacts != null && favoriteContacts.size() > 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        if (favoriteContacts == null)
        {
            favoriteContacts = new ArrayList();
        }
        favoritesAdapter = new FavoriteGridAdapter(this, getActivity());
        View view = layoutinflater.inflate(R.layout.activity_favorite, viewgroup, false);
        gridContainer = (ViewGroup)view.findViewById(R.id.favorite_grid);
        emptyContainer = (ViewGroup)view.findViewById(R.id.favorite_empty);
        favoritesGrid = (GridView)view.findViewById(R.id.favorite_contacts_list);
        heartButton = view.findViewById(R.id.heart_button);
        heartButton.setOnClickListener(new FavoritesHeartListener(this));
        ((TextView)view.findViewById(R.id.favorite_empty_add_now)).setOnClickListener(new AddFavoriteClickListener(this));
        favoritesGrid.setAdapter(favoritesAdapter);
        favoritesGrid.setOnItemClickListener(new FavoriteItemClickListener(this));
        favoritesGrid.setOnItemLongClickListener(new FavoriteItemLongClickListener(this));
        favoritesAdapter.refresh();
        return view;
    }

    @Override
    public void onTabIndexChanged(int i)
    {
        if (i == 2)
        {
            // Nothing happens unless the host activity is a MainActivity.
            if (getActivity() instanceof MainActivity)
            {
                ((MainActivity)getActivity()).switchTabByTag("add_favorite");
            }
        } else
        if (i == 3)
        {
            (new android.app.AlertDialog.Builder(getActivity())).setItems(R.array.favorite_more_button_dialog, new FavoriteMoreMenuListener(this)).show();
            return;
        }
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        contactManager = PhoneEngine.getInstance().getRecordService();
    }
}
