/*
 * Positive-button handler of the invite-banner dialog: starts InviteActivity with "inviteBy" set
 * to "SMS", whatever button index arrives, through the banner listener's fragment.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.lion.invite.InviteActivity;

class InviteSmsChoiceListener implements DialogInterface.OnClickListener {
    final InviteBannerClickListener parent;

    InviteSmsChoiceListener( InviteBannerClickListener invitebannerclicklistener ) {
        parent = invitebannerclicklistener;
    }

    public void onClick( DialogInterface dialoginterface, int i ) {
        Intent intent = new Intent(parent.fragment.b(), InviteActivity.class);
        intent.putExtra("inviteBy", "SMS");
        parent.fragment.a(intent);
    }
}
