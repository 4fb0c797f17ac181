/*
 * Shows JavaScript alert and confirm calls from the widget page as native dialogs with localized
 * button labels. Both methods return true, telling the web view the dialog is handled here. Every
 * button and the cancel path end the JsResult, so the page does not stay blocked.
 */
package billing.core;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tormerio.log.Logger2;
import mp.billing.ResourceManager;

final class WidgetChromeClient extends WebChromeClient
{
	@Override
	public boolean onJsAlert( WebView view, String url, String message, JsResult result )
	{
		Logger2.debug( "JsAlert: " + message );

		AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
		builder.setMessage( message );
		builder.setPositiveButton( ResourceManager.getString2( view.getContext(), "ok", new String[0] ), new JsAlertOkListener( this, result ) );
		// Cancelable, so dismissing the alert without pressing OK still resolves the result
		// through the cancel listener.
		builder.setCancelable( true );
		builder.setOnCancelListener( new JsAlertCancelListener( this, result ) );
		builder.create().show();
		return true;
	}

	@Override
	public boolean onJsConfirm( WebView view, String url, String message, JsResult result )
	{
		Logger2.debug( "JsConfirm: " + message );

		AlertDialog.Builder builder = new AlertDialog.Builder( view.getContext() );
		builder.setMessage( message );
		builder.setPositiveButton( ResourceManager.getString2( view.getContext(), "yes", new String[0] ), new JsConfirmOkListener( this, result ) );
		// Yes confirms and No cancels, so confirm() returns true or false; dismissing the dialog
		// also cancels.
		builder.setNegativeButton( ResourceManager.getString2( view.getContext(), "no", new String[0] ), new JsConfirmNoListener( this, result ) );
		builder.setCancelable( true );
		builder.setOnCancelListener( new JsConfirmCancelListener( this, result ) );
		builder.create().show();
		return true;
	}
}
