/*
 * Yes button handler for a JavaScript confirm dialog: confirming the JsResult makes the page's
 * confirm() call return true; the button index is ignored.
 */
package billing.core;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmOkListener implements DialogInterface.OnClickListener
{
	final WidgetChromeClient client;
	final JsResult result;
	
	JsConfirmOkListener( WidgetChromeClient client, JsResult result )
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
