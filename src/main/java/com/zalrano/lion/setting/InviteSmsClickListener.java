/*
 * Handles the Settings screen's invite-by-SMS row: it logs Settings_InviteViaSMS_Clicked, then
 * opens InviteActivity with inviteBy set to SMS. SettingsFragment attaches it only when
 * CallLauncher.canSendSms reports that the device can send SMS.
 */
package com.zalrano.lion.setting;

import android.content.Intent;
import android.view.View;

import com.tormerio.analytics.Analytics;
import com.zalrano.lion.invite.InviteActivity;

class InviteSmsClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    InviteSmsClickListener(SettingsFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        Analytics.getInstance().logEvent("Settings_InviteViaSMS_Clicked");
        Intent intent = new Intent(this.fragment.getActivity(), InviteActivity.class);
        intent.putExtra("inviteBy", "SMS");
        this.fragment.startActivity(intent);
    }
}
