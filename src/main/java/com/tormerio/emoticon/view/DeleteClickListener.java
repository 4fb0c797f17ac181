/*
 * Click handler for the delete key: each click calls the callback's onDismissed, or does nothing
 * when no callback was given. Emoticon.createView wraps it in a RepeatTouchListener, so holding
 * the key fires it repeatedly. owner is stored but onClick does not read it.
 */
package com.tormerio.emoticon.view;

import android.view.View;

import com.tormerio.emoticon.ui.EmoticonViewListener;

class DeleteClickListener implements View.OnClickListener {

    private final EmoticonViewListener callback;
    final Emoticon owner;

    DeleteClickListener(final Emoticon owner, final EmoticonViewListener callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onDismissed();
        }
    }

}
