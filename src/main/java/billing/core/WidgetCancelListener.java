/*
 * When the widget dialog is cancelled, this stops its web view and starts polling the billing
 * status of the callback message, showing dialog 0 in the meantime. WidgetCallback receives the
 * result and clears the poller again.
 */
package billing.core;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import mp.MpActivity;
import mp.billing.BillingStatusPoller;
import mp.billing.DatabaseManager;
import mp.billing.DebugLog;

final class WidgetCancelListener implements DialogInterface.OnCancelListener
{
	final PaymentHolder owner;
	final MpActivity activity;
	final Message2 callback;

	WidgetCancelListener( PaymentHolder owner, MpActivity activity, Message2 callback )
	{
		this.owner = owner;
		this.activity = activity;
		this.callback = callback;
	}
	
	@Override
	public void onCancel( DialogInterface dialog )
	{
		// A non-null poller means polling is already under way, so a repeated cancel does nothing.
		if( owner.bundleLoader != null )
			return;

		try
		{
			// The web view is looked up by view id 1. Loading about:blank after detaching the
			// clients stops the page without further callbacks, and any failure is only logged so
			// polling still starts.
			WebView webView = (WebView)((Dialog)dialog).findViewById( 1 );
			webView.setWebChromeClient( null );
			webView.setWebViewClient( null );
			webView.loadUrl( "about:blank" );
		}
		catch( Exception e )
		{
			DebugLog.error( "Widget.onCancel", e );
		}

		activity.showDialog( 0 );
		owner.dbHelper = DatabaseManager.getInstance( activity.getApplicationContext() );
		
		owner.bundleLoader = new BillingStatusPoller( activity, owner.dbHelper.openDatabase() );
		owner.bundleLoader.startPolling( callback, new WidgetCallback( this ), false, 1, true );
	}
}
