/*
 * Serves the three fragments already built and owned by ContactsFragment as pager pages instead of
 * creating new ones. Adds and removals from instantiateItem and destroyItem go into one
 * transaction obtained lazily from the stored fragment manager, which finishUpdate ends and
 * clears. setPrimaryItem tracks the visible fragment and passes it true through c(boolean), and
 * the previous one false.
 */
package com.zalrano.lion.contacts;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tormerio.log.Logger2;

public class ContactsPagerAdapter extends PagerAdapter {
    final ContactsFragment contactsFragment;
    public ContactsPagerAdapter(ContactsFragment contactsFragment) {
        super();
        this.contactsFragment = contactsFragment;
        fragmentManager = contactsFragment.e();
    }

    /**
     * Out-of-range positions are logged and fall back to tab 0, e.g. the heart-page index 3
     * returns the first child.
     */
    Fragment getFragment(int position) {
        Fragment fragment = null;
        if (position >= 0 && position < ContactsFragment.TAB_FRAGMENT_CLASSES.length) {
            fragment = contactsFragment.tabFragments[position];
        } else {
            Logger2.error("illeagle position: " + position);
            fragment = contactsFragment.tabFragments[0];
        }
        return fragment;
    }

    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction = null;
    private Fragment currentFragment;

    @Override
    public void startUpdate(ViewGroup container) {

    }

    /**
     * Fragments not in tabFragments give POSITION_NONE, so the pager drops them on a data change.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = POSITION_NONE;
        for (int i = 0; i < ContactsFragment.TAB_FRAGMENT_CLASSES.length; i++) {
            if (object == contactsFragment.tabFragments[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }

        Fragment fragment = getFragment(position);
        transaction.b(fragment);
        // Only the fragment already recorded as primary gets true here; the rest get false until
        // setPrimaryItem picks one.
        fragment.c(fragment == currentFragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.a();
        }
        transaction.a((Fragment) object);
    }

    /**
     * Clearing the field makes the next instantiateItem or destroyItem start a new transaction.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.b();
            transaction = null;
            fragmentManager.b();

        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).i() == view;
    }

    /**
     * Nothing is saved; pages always come from ContactsFragment.tabFragments.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (currentFragment != fragment) {
            if (currentFragment != null) {
                currentFragment.c(false);
            }
            if (fragment != null) {
                Logger2.error("getFragmentManager" + fragment.d());

                fragment.c(true);
            }
            currentFragment = fragment;
        }
    }

    /**
     * Three pages; the heart page has no pager page.
     */
    @Override
    public int getCount() {
        return ContactsFragment.TAB_FRAGMENT_CLASSES.length;
    }
}
