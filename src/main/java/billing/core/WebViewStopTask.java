/*
 * Stops the owner's web view loading and detaches both clients, so later page or JavaScript events
 * reach no handler.
 */
package billing.core;

class WebViewStopTask implements Runnable
{
	final WidgetBridge owner;

	WebViewStopTask( WidgetBridge owner )
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.webView.stopLoading();
		owner.webView.setWebChromeClient( null );
		owner.webView.setWebViewClient( null );
	}
}
