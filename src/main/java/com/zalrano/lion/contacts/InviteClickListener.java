/*
 * Handles the heart page's invite button: it logs the click, then chooses a path from whether the
 * device can send SMS and email. With neither it shows an apology dialog; with both it asks the
 * user to pick; with exactly one it opens InviteActivity with that method.
 */
package com.zalrano.lion.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.zalrano.lion.util.CallLauncher;
import com.zalrano.lion.invite.InviteActivity;

class InviteClickListener implements View.OnClickListener {
    final ContactsFragment contactsFragment;
    InviteClickListener(ContactsFragment contactsFragment){
        super();
        this.contactsFragment = contactsFragment;
    }
    @Override
    public void onClick(View view) {
        Analytics.getInstance().logEvent(
                "HeartPage_InviteNowButton_Clicked");
        boolean isSMSSupported = CallLauncher.canSendSms(contactsFragment.getActivity());
        boolean isEmailSupported = CallLauncher.canSendEmail(contactsFragment.getActivity());

        // Cancel has a null listener, so the dialog just closes.
        if (!isSMSSupported && !isEmailSupported) {
            new AlertDialog.Builder(contactsFragment.getActivity())
                    .setTitle(R.string.invite_friends_sorry_title)
                    .setMessage(R.string.invite_friends_no_support)
                    .setNegativeButton(R.string.cancel,
                            null).show();
        } else if (isSMSSupported && isEmailSupported) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contactsFragment.getActivity());
            dialogBuilder
                    .setTitle(R.string.invite_friends_select_type_title);
            // Item order matters: InviteTypeDialogListener reads 0 as SMS and 1 as Email.
            String[] items = {
                    contactsFragment.getActivity()
                            .getString(
                                    R.string.invite_friends_by_sms_button),
                    contactsFragment.getActivity()
                            .getString(
                                    R.string.invite_friends_by_email_button)};
            dialogBuilder.setItems(items,  new InviteTypeDialogListener(this));
            dialogBuilder.show();
        } else {
            Intent intent = new Intent(contactsFragment.getActivity(),
                    InviteActivity.class);
            // Only one method is available here, e.g. SMS-only devices get "SMS".
            intent.putExtra("inviteBy", isSMSSupported ? "SMS" : "Email");

            contactsFragment.startActivity(intent);
        }

    }
}
