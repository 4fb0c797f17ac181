/*
 * Receives the purchase outcome from CurrencyManager. onSuccess has no body, and an error code of
 * 0 arriving in onFailure is handled as a completed purchase. onFailure first dismisses the
 * progress dialog. For code 0 it logs a per-product success event and shows the balance in a
 * dialog, or in a notification when the app is not in the foreground. Other codes are logged and
 * mapped to a toast or a notification.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.api.PaymentCallback;
import com.zalrano.lion.LionUtils;
import com.zalrano.lion.NotificationHelper;

class PurchaseResultListener implements PaymentCallback {
    final CreditsPurchaseDialog owner;

    PurchaseResultListener ( final CreditsPurchaseDialog owner ) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure( int error, String productId ) {
        // The null check covers a callback that arrives when no progress dialog was created.
        if ( owner.progressDialog != null && owner.progressDialog.isShowing() ) {
            owner.progressDialog.dismiss();
        }

        if ( error == 0 ) {
            // Analytics
            if ( productId.equals( "com.hitalkphone.hitalk.pid.accountrefill.100credits" ) ) {
                Analytics.getInstance().logEvent( "GetCredits_Purchase2Dollar_Succeed" );
            } else if ( productId.equals( "com.hitalkphone.hitalk.pid.accountrefill.500credits" ) ) {
                Analytics.getInstance().logEvent( "GetCredits_Purchase10Dollar_Succeed" );
            } else if ( productId.equals( "com.hitalkphone.hitalk.pid.accountrefill.1000credits" ) ) {
                Analytics.getInstance().logEvent( "GetCredits_Purchase20Dollar_Succeed" );
            } else if ( productId.equals( "com.hitalkphone.hitalk.pid.accountrefill.2500credits" ) ) {
                Analytics.getInstance().logEvent( "GetCredits_Purchase50Dollar_Succeed" );
            } else if ( productId.equals( "com.hitalkphone.hitalk.pid.accountrefill.5000credits" ) ) {
                Analytics.getInstance().logEvent( "GetCredits_Purchase100Dollar_Succeed" );
            }

            final String title = owner.context.getString( R.string.google_purchase_success_dialog_title );
            // The balance is read when this callback runs and is formatted into the success
            // message.
            final String message = String.format( owner.context.getString( R.string.google_purchase_success_dialog_msg ),
                                                        CurrencyManager.peekInstance().getBalance() );
            // A dialog is shown only while the app is in the foreground; otherwise the same title
            // and message go to the purchase notification.
            if ( LionUtils.isAppInForeground( owner.context ) ) {
                new AlertDialog.Builder( owner.context ).setTitle( title ).
                    setMessage( message ).setPositiveButton( R.string.ok, null ).show();
            } else {
                NotificationHelper.getInstance().updatePurchaseNotification( title, message );
            }
        } else {
            Log.i( "TeleFundPurchase", "Purchase failed " + error );
            switch ( error ) {
                case 1:
                    // Nothing to do.
                    break;
                case -1:
                case 3:
                case 4:
                case 5:
                    // Codes -1, 3, 4 and 5 show a not-available toast only in the foreground, and
                    // in the background nothing is shown.
                    if ( LionUtils.isAppInForeground( owner.context ) ) {
                        Toast.makeText( owner.context,
                                        owner.context.getString( R.string.google_purchase_notavailable ),
                                        Toast.LENGTH_SHORT ).show();
                    }
                    break;
                default:
                    // Any other code shows a failure toast in the foreground, or otherwise posts a
                    // failure notification titled with the app name.
                    if ( LionUtils.isAppInForeground( owner.context ) ) {
                        Toast.makeText( owner.context,
                                        owner.context.getString( R.string.google_purchase_fail ),
                                        Toast.LENGTH_SHORT ).show();
                    } else {
                        NotificationHelper.getInstance().updatePurchaseNotification( owner.context.getString( R.string.app_name ), owner.context.getString( R.string.google_purchase_fail ) );
                    }
                    break;
            }
        }
    }
}
