/*
 * Handles the widget page's web view events. A finished page removes dialog 0, a load error logs
 * an event, shows a toast and ends the activity with an error, and sms: links are handed to the
 * system.
 */
package billing.core;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import mp.MpActivity;
import mp.SessionStats;
import com.tormerio.log.Logger2;
import mp.billing.ResourceManager;

final class WidgetWebViewClient extends WebViewClient
{
	final MpActivity activity;

	WidgetWebViewClient( MpActivity activity )
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished( WebView view, String url )
	{
		// Dialog 0 is the progress dialog, and it is removed on every finished page load.
		activity.removeDialog(0);
	}

	@Override
	public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
	{
		SessionStats.logEvent( "Widget load failed" );
		Logger2.warn( "Received error: " + errorCode + " " + description );
		Toast.makeText( view.getContext(),
				ResourceManager.getString2( view.getContext(), "fetching_fail_no_data", new String[0] ), Toast.LENGTH_LONG ).show();
		activity.finishWithError();
	}

	@Override
	public boolean shouldOverrideUrlLoading( WebView view, String url )
	{
		boolean result = false;

		// sms: URLs open through an ACTION_VIEW intent and return true, so the web view does not
		// load them; every other URL returns false and loads in place.
		if( url.startsWith( "sms:" ) )
		{
			Intent intent = new Intent( Intent.ACTION_VIEW );
			intent.setData( Uri.parse( url ) );
			activity.startActivity( intent );
			result = true;
		}

		return result;
	}

	@Override
	public void onUnhandledKeyEvent( WebView view, KeyEvent event )
	{
		Logger2.debug( "UnhandledKeyEvent!" );
	}
}
