/*
 * Toggles selection of all displayed contacts, using the select-all label's current text as the
 * toggle state and flipping the label after each change.
 */
package com.zalrano.lion.invite;

import android.view.View;

import com.hitalkphone.hitalk.R;

class SelectAllClickListener implements View.OnClickListener {
    final InviteActivity activity;

    SelectAllClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A label that reads the deselect-all string means everything is selected.
        if(activity.getString(R.string.deselect_all).equals(activity.selectAllText.getText())) {
            activity.adapter.deselectAll();
            activity.selectAllText.setText(R.string.select_all);
        }
        else {
            activity.adapter.selectAll();
            activity.selectAllText.setText(R.string.deselect_all);
        }

    }
}
