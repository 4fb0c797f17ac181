/*
 * Opens CreditsActivity from the Settings screen's free-credits row and tags the intent with
 * FROM_SETTINGS_EARN under the fromWhere key; the enum goes in as a Serializable extra.
 */
package com.zalrano.lion.setting;

import android.content.Intent;
import android.view.View;

class FreeCreditsClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    FreeCreditsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), CreditsActivity.class);
        intent.putExtra("fromWhere", CreditsSource.FROM_SETTINGS_EARN);
        fragment.startActivity(intent);
    }
}
