/*
 * Reacts to AddFavoriteFragment tab switches by passing a new ContactListFragment2 for the
 * tabcontent container through the screen's e() chain. "TabAll" gives type "all", "TabHiTalk"
 * gives "lion", and any other tag changes nothing.
 */
package com.zalrano.lion.contacts;

class ContactTabChangeListener implements
        android.widget.TabHost.OnTabChangeListener {
    final AddFavoriteFragment screen;

    ContactTabChangeListener( AddFavoriteFragment contactscreen ) {
        screen = contactscreen;
    }

    public void onTabChanged( String s ) {
        if( s.equals("TabAll") ) {
            screen.e().a()
                    .b(android.R.id.tabcontent, new ContactListFragment2("all"))
                    .a();
        } else if( s.equals("TabHiTalk") ) {
            screen.e().a()
                    .b(android.R.id.tabcontent, new ContactListFragment2("lion"))
                    .a();
        }
    }
}
