/*
 * Neutral-button handler of the invite-banner dialog: starts InviteActivity with "inviteBy" set to
 * "Email", whatever button index arrives. It reaches the fragment through the banner listener it
 * was built with.
 */
package com.zalrano.lion.contacts;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.lion.invite.InviteActivity;

class InviteEmailChoiceListener implements DialogInterface.OnClickListener {
    final InviteBannerClickListener parent;

    InviteEmailChoiceListener( InviteBannerClickListener invitebannerclicklistener ) {
        parent = invitebannerclicklistener;
    }

    public void onClick( DialogInterface dialoginterface, int i ) {
        Intent intent = new Intent(parent.fragment.b(), InviteActivity.class);
        intent.putExtra("inviteBy", "Email");
        parent.fragment.a(intent);
    }
}
