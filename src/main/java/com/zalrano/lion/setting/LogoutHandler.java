/*
 * Turns the account result that SettingsFragment receives after a deactivation request into UI
 * work. SettingsFragment.onAccountResult wraps the AccountResult in a Message with what 1 and
 * calls handleMessage directly. A success clears local state and returns the user to
 * WelcomeActivity, while a failure may show an alert on the UI thread.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.virtualcurrency.EarnCreditStore;
import com.tormerio.virtualcurrency.PayingTypeStore;
import com.zalrano.lion.NotificationHelper;
import com.zalrano.lion.PhoneNumberView;
import com.zalrano.lion.prov.WelcomeActivity;
import com.belrino.tiger.api.AccountResult;

class LogoutHandler extends Handler {
    final SettingsFragment fragment;

    LogoutHandler(SettingsFragment fragment2) {
        this.fragment = fragment2;
    }

    private void handleLogoutResult(Message msg) {
        // The fragment's progress dialog is dismissed first, so it closes whatever the result
        // turns out to be.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        AccountResult result = (AccountResult) msg.obj;
        int messageRes;
        if (result == AccountResult.LOGOUT_SUCCESS) {
            Analytics.getInstance().logEvent("Settings_Deactivate_Succeed");
            NotificationHelper.getInstance().cancelAllNotifications();
            PhoneNumberView.resetSavedState();
            fragment.dialer.markSending();
            // WelcomeActivity is started before the current activity finishes; the paying and
            // earned-credit stores are cleared afterwards, still through the same activity
            // reference.
            fragment.getActivity().startActivity(new Intent(fragment.getActivity(), WelcomeActivity.class));
            fragment.getActivity().finish();
            new PayingTypeStore(fragment.getActivity()).clearPayingData();
            new EarnCreditStore(fragment.getActivity()).clearEarnCredits();
            return;
        }

        Analytics.getInstance().logEvent("Settings_Deactivate_Failed");
        switch (result) {
            case LOGOUT_NETWORK_ERROR:
                messageRes = R.string.logout_no_network;
                break;
            case LOGOUT_FAILED:
                messageRes = R.string.logout_timeout_message;
                break;
            // Any other non-success result still logs the failed event but gets message 0, which
            // the check below treats as showing nothing.
            default:
                messageRes = 0;
                break;
        }
        if (messageRes != 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(messageRes).setPositiveButton(R.string.ok, null);
            if (fragment.getActivity() != null) {
                // The builder is shown through runOnUiThread because handleMessage runs on
                // whichever thread delivered the account callback.
                fragment.getActivity().runOnUiThread(new ShowDialogRunnable(this, alertDialogBuilder));
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped when the fragment is detached or has no activity, since the
        // handling depends on the activity.
        if (!fragment.isDetached() && fragment.getActivity() != null) {
            switch (msg.what) {
                case 1:
                    handleLogoutResult(msg);
                    return;
                default:
            }
        }
    }
}
