/*
 * Handles the invite-now button in ContactListFragment the same way as the banner listener. The
 * one difference is that when both SMS and email are supported, it shows a two-item list instead
 * of buttons.
 */
package com.zalrano.lion.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.zalrano.lion.util.CallLauncher;
import com.zalrano.lion.invite.InviteActivity;

class InviteNowClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    InviteNowClickListener( ContactListFragment contactlistfragment ) {
        fragment = contactlistfragment;
    }

    public void onClick( View view ) {
        Intent intent;
        // The event is logged before the capability checks, so every tap is counted, including
        // taps that end in the apology dialog.
        Analytics.getInstance().logEvent("Contact_InviteNowButton_Clicked");
        boolean flag = CallLauncher.canSendSms(fragment.b());
        boolean flag1 = CallLauncher.canSendEmail(fragment.b());
        if( !flag && !flag1 ) {
            (new AlertDialog.Builder(fragment.b())).setTitle(R.string.invite_friends_sorry_title).setMessage(R.string.invite_friends_no_support).setNegativeButton(R.string.cancel, null).show();
        } else if( flag && flag1 ) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.b());
            builder.setTitle(R.string.invite_friends_select_type_title);
            // The item order here must match the mapping in InviteChoiceDialogListener, where 0
            // means SMS and 1 means email.
            String as[] = {fragment.b().getString(R.string.invite_friends_by_sms_button), fragment.b().getString(R.string.invite_friends_by_email_button)};
            builder.setItems(as, new InviteChoiceDialogListener(this));
            builder.show();
        } else {
            intent = new Intent(fragment.b(), InviteActivity.class);
            intent.putExtra("inviteBy", flag ? "SMS" : "Email");
            fragment.a(intent);
        }
    }
}
