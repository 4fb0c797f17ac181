/*
 * Handles the user cancelling the loading dialog. It stops the total timeout and flags the request
 * cancelled so a later load() does nothing. The vendor then cancels, and RESULT_USER_CANCEL is
 * reported.
 */
package com.tormerio.rewards.impl;

import android.content.DialogInterface;

import com.tormerio.rewards.ResultCode;

class CancelListener implements DialogInterface.OnCancelListener {

    final BaseRewardRequest owner;

    CancelListener(BaseRewardRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        RewardsManagerImpl.getInstance2().stopTimeout();
        owner.cancelled = true;
        owner.onUserCancel();
        owner.setResult(ResultCode.RESULT_USER_CANCEL);
    }
}
