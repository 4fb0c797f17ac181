/*
 * Handles the choice of a credit package. It shows a progress dialog stored in
 * CreditsPurchaseDialog and maps the chosen index to a product id. It then logs a selection event
 * and calls CurrencyManager.requestRestore for that product with PurchaseResultListener as the
 * callback. Finally it closes the choice dialog.
 */
package com.zalrano.lion.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.api.CurrencyManager;

class PurchaseDialogClickListener implements DialogInterface.OnClickListener {
    final CreditsPurchaseDialog owner;

    PurchaseDialogClickListener( final CreditsPurchaseDialog owner ) {
        this.owner = owner;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {
        owner.progressDialog = new ProgressDialog( owner.context );
        owner.progressDialog.setMessage( owner.context.getString( R.string.google_purchase_processing ) );
        // Outside touches cannot cancel the progress dialog, and the key listener also swallows
        // the search key.
        owner.progressDialog.setCanceledOnTouchOutside( false );
        owner.progressDialog.setOnKeyListener( new PurchaseDialogKeyListener( this ) );
        owner.progressDialog.show();

        String productID = null;
        // The order must match creditsSoldout in CreditsPurchaseDialog, because which is the row
        // index; for example, which 2 selects the 1000-credit product.
        String array[] = { "com.hitalkphone.hitalk.pid.accountrefill.100credits",
                "com.hitalkphone.hitalk.pid.accountrefill.500credits",
                "com.hitalkphone.hitalk.pid.accountrefill.1000credits",
                "com.hitalkphone.hitalk.pid.accountrefill.2500credits",
                "com.hitalkphone.hitalk.pid.accountrefill.5000credits" };
        productID = array[which];
        Logger2.info( "onClick(), select product = " + productID );

        // Analytics
        switch ( which ) {
            case 0:
                Analytics.getInstance().logEvent( "GetCredits_Purchase2Dollar_Clicked" );
                break;
            case 1:
                Analytics.getInstance().logEvent( "GetCredits_Purchase10Dollar_Clicked" );
                break;
            case 2:
                Analytics.getInstance().logEvent( "GetCredits_Purchase20Dollar_Clicked" );
                break;
            case 3:
                Analytics.getInstance().logEvent( "GetCredits_Purchase50Dollar_Clicked" );
                break;
            case 4:
                Analytics.getInstance().logEvent( "GetCredits_Purchase100Dollar_Clicked" );
                break;
        }

        CurrencyManager.peekInstance().requestRestore( productID, owner.purchaseListener );
        // Only the choice dialog closes here, and the progress dialog stays up for the result
        // callback.
        dialog.dismiss();
    }
}
