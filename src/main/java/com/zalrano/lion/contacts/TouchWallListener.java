/*
 * Returns true for every touch, consuming it so views under the touch_wall view do not receive it.
 */
package com.zalrano.lion.contacts;

import android.view.MotionEvent;
import android.view.View;

class TouchWallListener implements View.OnTouchListener {
    final ContactsFragment contactsFragment;
    TouchWallListener(ContactsFragment contactsFragment){
        super();
        this.contactsFragment = contactsFragment;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
