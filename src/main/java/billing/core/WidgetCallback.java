/*
 * Receives the final polled status after a widget dialog is cancelled. It closes and clears the
 * owner's database helper and poller, and removes dialog 0. Status 2 is reported as success with
 * the message's details, status 3 as failure, and anything else ends the activity as cancelled.
 */
package billing.core;

import mp.billing.BillingStatusListener;

class WidgetCallback implements BillingStatusListener
{
	final WidgetCancelListener cancelListener;

	WidgetCallback( WidgetCancelListener cancelListener )
	{
		this.cancelListener = cancelListener;
	}

	@Override
	public void onStatus( Message2 message )
	{
		cancelListener.owner.dbHelper.closeDatabase();
		cancelListener.owner.dbHelper = null;
		cancelListener.owner.bundleLoader = null;
		cancelListener.activity.removeDialog( 0 );

		if( message.getBillingStatus() == 2 )
			cancelListener.owner.widget.onSuccess(
					message.getRequestId(),
					message.getCreditAmount(),
					message.getPriceAmount(),
					message.getPriceCurrency(),
					message.getCreditName() );
		else if( message.getBillingStatus() == 3 )
			cancelListener.owner.widget.onFailed();
		else
			cancelListener.activity.finishWithCancel();
	}
}
