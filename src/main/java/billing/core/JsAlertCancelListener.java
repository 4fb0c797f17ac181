/*
 * Cancelling the alert dialog, for example with the back button, cancels the pending JsResult so
 * the page's alert call returns.
 */
package billing.core;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertCancelListener implements DialogInterface.OnCancelListener
{
	final WidgetChromeClient client;
	final JsResult result;
	
	JsAlertCancelListener( WidgetChromeClient client, JsResult result )
	{
		this.client = client;
		this.result = result;
	}
	
	@Override
	public void onCancel( DialogInterface dialogInterface )
	{
		result.cancel();
	}
}
