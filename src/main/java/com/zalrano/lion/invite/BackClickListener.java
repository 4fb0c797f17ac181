/*
 * Closes the invite screen when its back control is clicked, by finishing the owning activity.
 */
package com.zalrano.lion.invite;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final InviteActivity activity;

    BackClickListener(InviteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
