package com.zalrano.lion.contacts;

import android.view.View;

import com.tormerio.analytics.Analytics;

// when click on the heart button in a contacts tab
// it's same as invite hitalk to your friends
class ContactsHeartListener implements View.OnClickListener {
    /**
     * Despite the name, this field holds the contact list fragment, not an activity.
     */
    final ContactListFragment activity;

    ContactsHeartListener(ContactListFragment contactListFragment) {
        activity = contactListFragment;
    }

    @Override
    public void onClick(View view)
    {
        // This shares the "InviteHeart_Clicked" event name with the favorites heart.
        Analytics.getInstance().logEvent("InviteHeart_Clicked");
        ((ContactsFragment)activity.childFragment).showHeartPage();
    }
}
