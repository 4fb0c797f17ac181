/*
 * Click handler for ordinary emoticon cells: reports the owning Emoticon to the callback's
 * onEmoticonSelected, passing null for the first two arguments. It does nothing when no callback
 * was given.
 */
package com.tormerio.emoticon.view;

import android.view.View;

import com.tormerio.emoticon.ui.EmoticonViewListener;

class EmoticonClickListener implements View.OnClickListener {

    private final EmoticonViewListener callback;
    final Emoticon owner;

    EmoticonClickListener(final Emoticon owner, final EmoticonViewListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onEmoticonSelected(null, null, owner);
        }
    }

}
