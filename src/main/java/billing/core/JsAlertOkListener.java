/*
 * OK button handler for a JavaScript alert: confirming the pending JsResult releases the page's
 * waiting alert call; the button index is ignored.
 */
package billing.core;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsAlertOkListener implements DialogInterface.OnClickListener
{
	final WidgetChromeClient client;
	final JsResult result;
	
	JsAlertOkListener( WidgetChromeClient client, JsResult result )
	{
		this.client = client;
		this.result = result;
	}
	
	@Override
	public void onClick( DialogInterface dialogInterface, int i )
	{
		result.confirm();
	}
}
