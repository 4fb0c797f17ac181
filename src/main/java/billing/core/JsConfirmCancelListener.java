/*
 * Cancelling a JavaScript confirm dialog cancels its JsResult, so the page's confirm() call
 * returns false and stops waiting.
 */
package billing.core;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmCancelListener implements DialogInterface.OnCancelListener
{
	final WidgetChromeClient client;
	final JsResult result;
	
	JsConfirmCancelListener( WidgetChromeClient client, JsResult result )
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
