/*
 * Receives the sent-status broadcast for an SMS sent to the number held here. On RESULT_OK it asks
 * the account service to bind the activity's phone number as a TEL address with UP_SMS, passing
 * the number the SMS went to. On the four listed SmsManager errors it removes dialog 100 and logs
 * which error occurred. In every case it then unregisters itself and clears the activity's
 * sentReceiver, so it acts on a single broadcast.
 */
package com.zalrano.lion.prov;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.SmsType;

/**
 * Broadcast receiver for SMS
 */
class SmsResultReceiver extends BroadcastReceiver
{

    /**
     * Activity reference
     */
    final BaseVerifyActivity activity;

    /**
     * Phone number
     */
    private final String phoneNumber;


    /**
     * Constructor
     * @param activity activity reference
     * @param phoneNumber phone number sent to
     */
    SmsResultReceiver(final BaseVerifyActivity activity, final String phoneNumber)
    {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onReceive(final Context pContext, final Intent pIntent)
    {
        Logger2.log("RECEIVE CALLED");

        // Result codes not listed here take no action beyond the cleanup that follows the switch.
        switch (getResultCode())
        {
            case Activity.RESULT_OK:

                Logger2.log("SMS Service ", "SMS SENT");

                // Two numbers go in: the activity's own phone number and the address the SMS was
                // sent to.
                PhoneEngine.getInstance().
                        getAccountService().
                        bindAccount(AddressType.TEL, activity.phoneNumber, SmsType.UP_SMS, phoneNumber);

                break;

            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:

                activity.removeDialog(100);

                Logger2.log("SMS Service ", "GENERIC FAILURE");

                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:

                activity.removeDialog(100);

                Logger2.log("SMSService ", "NO SERVICE");

                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:

                activity.removeDialog(100);

                Logger2.log("SMSService ", "Null PDU");

                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:

                activity.removeDialog(100);

                Logger2.log("SMSService ", "Radio Off");

                break;
        }

        // Runs after every branch, so no further sent broadcasts reach this receiver once one has
        // been handled.
        activity.unregisterReceiver(this);

        // The activity stops holding this finished receiver.
        activity.sentReceiver = null;

    }


}
