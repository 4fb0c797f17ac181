/*
 * Runs one payment on its own thread. Unless the message is already final, it waits on the
 * processor's timeout gate. It then adjusts the status for double opt-in, removes the message from
 * the shared pending list, reports the purchase and notifies the listener.
 */
package billing.core;

import mp.BrcInfo;
import mp.billing.DebugLog;
import com.tormerio.log.Logger2;

class PaymentRunnable implements Runnable 
{
	final BasePaymentProcessor processor;
	final Message2 payment;
	
	
	PaymentRunnable(BasePaymentProcessor processor, Message2 msg)
	{
		this.processor = processor;
		payment = msg;
	}
	
	@Override
	public void run()
	{
		try
		{
			// Statuses 2 and 3 are final and skip the wait. Any other status waits up to the
			// gate's timeout, and an interrupted wait carries on with the current status.
			boolean success = payment.getBillingStatus() == 2;
			boolean failed = payment.getBillingStatus() == 3;
			if ( !success && !failed )
			{
				try
				{
					processor.timeout.await();
				}
				catch ( Exception ie )
				{
					Logger2.debug( "Waiting thread was interrupted.", ie );
				}
			}
			// A pending payment (status 1) that needs opt-in is forced to failed when no opt-in
			// message was sent and the service's payment mode is 0.
			if ( payment.getOptinStatus() == 1 && payment.getBillingStatus() == 1 )
			{
				if ( !BrcInfo.isOptinMessageSent(processor.context) && processor.service.getPaymentMode() == 0 )
				{
					DebugLog.warn("Double optin message was not sent, payment status overridden to MESSAGE_STATUS_FAILED");
					payment.setBillingStatus( 3 );
				}
			}
			else if ( payment.getOptinStatus() == 3 )
			{
				Logger2.debug( "Double optin message was optional, and there was no opt-in message sent" );
			}
			synchronized ( processor.pendingPayments )
			{
				processor.pendingPayments.remove( payment );
			}
			processor.reportPurchase( payment, processor.service );
			if ( processor.listener != null )
				processor.listener.onMessage( payment );
			Logger2.debug( "Payment completed with billingstatus: " + payment.getBillingStatus() );
			Logger2.debug( "Time taken: " + ( System.currentTimeMillis() - payment.getCreatedAt() ) + "ms" );
		}
		catch ( Exception e )
		{
			// On any error a set listener is still called with the message, so the caller gets its
			// callback; interrupts are not logged.
			if ( processor.listener != null )
				processor.listener.onMessage( payment );
			if ( !( e instanceof InterruptedException ) )
				DebugLog.logException(e);
		}
	}
	
}
