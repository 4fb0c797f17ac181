/*
 * Turns a click on a tab button into a page switch on the owning EmoticonView.
 */
package com.tormerio.emoticon.ui;

import android.view.View;

class ButtonTagListener implements View.OnClickListener {

    final EmoticonView owner;

    ButtonTagListener(final EmoticonView owner) {
        this.owner = owner;
    }

    public void onClick(final View v) {
        // EmoticonButton tags its layout with its Integer index, so toString gives, for example,
        // "2", which parses back to 2; the tag must be present and numeric.
        final int index = Integer.parseInt(v.getTag().toString());
        this.owner.selectPage(index);
    }
}
