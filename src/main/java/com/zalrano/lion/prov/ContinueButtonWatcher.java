/*
 * Keeps SMSVerifyActivity's continue button enabled only while the watched text is non-empty, and
 * greys it out otherwise.
 */
package com.zalrano.lion.prov;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.hitalkphone.hitalk.R;

class ContinueButtonWatcher implements TextWatcher
{
    final SMSVerifyActivity activity;

    ContinueButtonWatcher(SMSVerifyActivity sMSVerifyActivity)
    {
        super();
        this.activity = sMSVerifyActivity;
    }

    /**
     * Runs after every edit. Null or empty text disables the button and gives it the
     * sms_verify_continue_disabled color; any other text enables it with color -1, which as ARGB
     * is 0xFFFFFFFF, opaque white.
     */
    public void afterTextChanged(Editable paramEditable)
    {
        if (TextUtils.isEmpty(paramEditable))
        {
            this.activity.continueButton.setTextColor(this.activity.getResources().getColor(R.color.sms_verify_continue_disabled));
            this.activity.continueButton.setEnabled(false);
            return;
        }
        this.activity.continueButton.setTextColor(-1);
        this.activity.continueButton.setEnabled(true);
    }

    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
    }

    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
    {
    }
}
