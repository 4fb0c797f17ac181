/*
 * Handles the invite banner in ContactListFragment: it logs the click, then branches on which of
 * SMS and email the device supports, as checked through CallLauncher.
 */
package com.zalrano.lion.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.zalrano.lion.util.CallLauncher;
import com.zalrano.lion.invite.InviteActivity;

class InviteBannerClickListener implements View.OnClickListener {
    final ContactListFragment fragment;

    InviteBannerClickListener( ContactListFragment contactlistfragment ) {
        fragment = contactlistfragment;
    }

    public void onClick( View view ) {
        Intent intent;
        Analytics.getInstance().logEvent("InviteBanner_InContact_Clicked");
        boolean flag = CallLauncher.canSendSms(fragment.b());
        boolean flag1 = CallLauncher.canSendEmail(fragment.b());
        // If neither is supported, an apology dialog appears. If both are, the dialog's positive
        // button picks SMS and its neutral button picks email, through InviteSmsChoiceListener and
        // InviteEmailChoiceListener.
        if( !flag && !flag1 ) {
            (new AlertDialog.Builder(fragment.b())).setTitle(R.string.invite_friends_sorry_title).setMessage(R.string.invite_friends_no_support).setNegativeButton(R.string.cancel, null).show();
        } else if( flag && flag1 ) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.b());
            builder.setTitle(R.string.invite_friends_select_type_title);
            builder.setMessage(R.string.invite_friends_long_description);
            builder.setPositiveButton(R.string.invite_friends_by_sms_button, new InviteSmsChoiceListener(this));
            builder.setNeutralButton(R.string.invite_friends_by_email_button, new InviteEmailChoiceListener(this));
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        } else {
            intent = new Intent(fragment.b(), InviteActivity.class);
            intent.putExtra("inviteBy", flag ? "SMS" : "Email");
            fragment.a(intent);
        }
    }
}
