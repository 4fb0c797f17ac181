/*
 * No button handler for a JavaScript confirm dialog: cancelling the JsResult makes the page's
 * confirm() call return false; the button index is ignored.
 */
package billing.core;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmNoListener implements DialogInterface.OnClickListener
{
	final WidgetChromeClient client;
	final JsResult result;
	
	JsConfirmNoListener( WidgetChromeClient client, JsResult result )
	{
		this.client = client;
		this.result = result;
	}
	
	@Override
	public void onClick( DialogInterface dialogInterface, int i )
	{
		result.cancel();
	}
}
