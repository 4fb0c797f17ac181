/*
 * Looks up the rate for CallingRatesResultActivity's phoneNumber off the main thread through the
 * shared CallRateManager. It then shows the country name and per-minute rate, and dismisses and
 * clears the loading dialog.
 */
package com.zalrano.lion.setting;

import android.os.AsyncTask;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.zalrano.lion.HiTalkApplication;

class RateLoadTask extends AsyncTask<Void, Void, CallingRate>
{
    final CallingRatesResultActivity activity;

    RateLoadTask( final CallingRatesResultActivity activity ) {
        this.activity = activity;
    }

    protected CallingRate loadRate(Void... params)
    {
        return CallRateManager.getInstance(HiTalkApplication.getInstance()).findRateForNumber( activity.phoneNumber );
    }

    protected void showRate(CallingRate rate)
    {
        TextView country = (TextView) activity.findViewById( R.id.activity_calling_rates_country);
        TextView ratetext = (TextView) activity.findViewById( R.id.activity_calling_rates_rate );
        // showRate calls methods on the result directly, so findRateForNumber must return a
        // non-null CallingRate.
        country.setText(rate.getCountryName());
        // For example, a rate of "5" is shown as "5 Credits/min".
        ratetext.setText(rate.getRate() + " Credits/min" );
        if ( null != activity.loadingDialog && activity.loadingDialog.isShowing() ) {
            activity.loadingDialog.dismiss();
            activity.loadingDialog = null;
        }
    }

    @Override
    protected CallingRate doInBackground(Void... params) {
        return ( loadRate( params ) );
    }

    @Override
    protected void onPostExecute(CallingRate result) {
        showRate( result );
    }
}
