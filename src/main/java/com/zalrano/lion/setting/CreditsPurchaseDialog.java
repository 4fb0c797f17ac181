/*
 * Shows a single-choice dialog of credit packages and holds the state that its listeners share.
 * That state is the context and the progress dialog that PurchaseDialogClickListener opens and
 * PurchaseResultListener dismisses. Remote configuration sets how many packages are offered. The
 * chosen row index selects the product id in PurchaseDialogClickListener.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hitalkphone.hitalk.R;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.virtualcurrency.api.PaymentCallback;

import java.util.ArrayList;

public class CreditsPurchaseDialog {
    Context context;
    ProgressDialog progressDialog;

    PaymentCallback purchaseListener = new PurchaseResultListener( this );
    DialogInterface.OnClickListener dialogClickListener = new PurchaseDialogClickListener( this );

    public CreditsPurchaseDialog( final Context context ) {
        this.context = context;
    }

    public void showPurchaseDialog() {
        final String[] creditsSoldout = { context.getString( R.string.credits_purchase_credits_dialog_100 ),
            context.getString( R.string.credits_purchase_credits_dialog_500 ),
            context.getString( R.string.credits_purchase_credits_dialog_1000 ),
            context.getString( R.string.credits_purchase_credits_dialog_2500 ),
            context.getString( R.string.credits_purchase_credits_dialog_5000 ) };

        // The value counts entries taken in order from creditsSoldout, so it must lie in 0..5; for
        // example, 3 offers the 100, 500 and 1000 credit entries.
        final int availableLevel = RemoteConfigManager.getDefault().getInt( 0,
                                                                            new String[] { "Application",
                                                                            "PurchaseCreditsAvailableLevel" } );

        ArrayList availableProducts = new ArrayList();
        for ( int i = 0; i < availableLevel; i++ ) {
            availableProducts.add( creditsSoldout[i] );
        }

        // Row 0 starts checked, and the row index becomes the which passed to dialogClickListener,
        // which lines up with that listener's product id order.
        new AlertDialog.Builder( context ).setTitle( R.string.add_credit_to_account ).
            setSingleChoiceItems( new CreditsProductAdapter( this, availableProducts ), 0,
                                  dialogClickListener ).show();
    }

}
