/*
 * Swaps the search box underline between its highlighted and plain drawables as the search field
 * gains or loses focus.
 */
package com.zalrano.lion.invite;

import android.view.View;

import com.hitalkphone.hitalk.R;

class SearchFocusListener implements View.OnFocusChangeListener {
    final  InviteActivity activity;

     SearchFocusListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus) {
            activity.searchBoxLine.setImageResource(R.drawable.message_chat_text_box_highlighted);
        }
        else {
            activity.searchBoxLine.setImageResource(R.drawable.message_chat_text_box);
        }
    }
}
