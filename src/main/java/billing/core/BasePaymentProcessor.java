/*
 * Shared base for payment processors. init stores the context and database helper, opens the
 * database and then calls the subclass hook initialize. handleMessage queues a message in the
 * static pendingPayments list and starts a PaymentRunnable thread, which waits on the timeout
 * gate. reset undoes this work. The runnable reads the timeout, context, service and listener
 * fields directly and calls reportPurchase, which turns message fields into analytics event
 * parameters. bindService has to come before handleMessage for the service's own timeout to apply.
 */
package billing.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mp.SessionStats;
import mp.billing.DatabaseManager;
import mp.billing.DeviceInfo;
import com.tormerio.log.Logger2;
import mp.billing.WaitGate;

public abstract class BasePaymentProcessor implements ActionController
{
	protected Context context;

	private DatabaseManager helper;

	protected SQLiteDatabase database;

	@Override
	public final void reset()
	{
		// release runs first so the subclass cleans up while context is still set. Exceptions from
		// stopping the gate and threads are ignored. The payment thread gets up to 500 ms to
		// finish before the database is closed and context is cleared.
		release();
		
		if (activeRequest != null)
			activeRequest.cancel();

		try
		{
			timeout.cancel();

			if(monitorThread != null)
				monitorThread.interrupt();
			
			if(paymentThread != null) {
				paymentThread.interrupt();
				paymentThread.join(500);
			}
				
		} catch (Exception e) {
		}

		helper.closeDatabase();

		context = null;
	}

	@Override
	public final void init( Context context, DatabaseManager helper )
	{
		this.helper = helper;
		this.context = context;
		// The database is reopened only when it is missing or closed, so repeated init calls reuse
		// an open handle.
		if(database == null || !database.isOpen())
			database = helper.openDatabase();

		initialize();
	}

	protected abstract void release();

	protected abstract void initialize();

	protected Thread paymentThread = null;
	protected Thread monitorThread = null;
	
	protected ServiceInfo service;

	protected ResultListener listener = null;


	protected volatile HttpAction activeRequest;

	/**
	 * Static, so queued messages are shared by all processor instances; the shown accesses
	 * synchronize on the list itself.
	 */
	protected static List<Message2> pendingPayments = new LinkedList<Message2>();

	/**
	 * Default gate of 60000 ms; handleMessage replaces it for each payment.
	 */
	protected WaitGate timeout = new WaitGate( 60000 );

	public BasePaymentProcessor()
	{
	}

	@Override
	public final void bindService(ServiceInfo service)
	{
		Logger2.debug( "BasePaymentProcessor.setService " + (service == null ? null : service.getServiceId() ) );
		this.service = service;
	}
	
	@Override
	public void handleMessage( final Message2 paymentMsg, Map user )
	{
		Logger2.debug( "Starting payment, sending message");

		synchronized (pendingPayments)
		{
			pendingPayments.add( paymentMsg );
		}
		// A payment thread that is still running is only logged. The field is then overwritten
		// with the new thread, so reset interrupts only the latest one.
		if ( paymentThread != null && paymentThread.isAlive() )
				Logger2.warn( "By now processor doesn't support concurent payment" );
			
		// The service timeout is in seconds, so 30 becomes a 30000 ms gate. The gate is set before
		// the thread starts because the runnable awaits processor.timeout.
		if(service != null)
			timeout = new WaitGate( service.getTimeout()*1000L );
		else {
			timeout = new WaitGate( 60000 );
			Logger2.error( "Service is null" );
		}
			
		paymentThread = new Thread( new PaymentRunnable( this, paymentMsg ) );
		paymentThread.start();
	}

	@Override
	public final void setListener( ResultListener listener )
	{
		this.listener = listener;
	}

	@Override
	public void setAction( PaymentMethod action )
	{
	}

	void reportPurchase( Message2 msg, ServiceInfo service )
	{
		HashMap purchaseParams = new HashMap();
		int status = msg.getBillingStatus();
		// elapsed time in seconds, rounded down to tens
		long delta = ( System.currentTimeMillis() - msg.getCreatedAt() ) / 10000L;
		// For example, 47500 ms elapsed gives 47500 / 10000 = 4, which becomes 40.
		delta *= 10;
		purchaseParams.put( "time", String.valueOf( delta ) );
		purchaseParams.put( "Double opt-in", Boolean.toString( msg.getOptinStatus() != 0 ) );
		SessionStats.addParam( "payment code", msg.getRequestId() );
		purchaseParams.put( "credits multiplier", String.valueOf( msg.getPriceMultiplier() ) );
		// The opt-in status is reported only when it is non-zero. A successful payment (status 2)
		// whose opt-in status is 3 is reported as 0.
		if ( msg.getOptinStatus() != 0 )
			if (status == 2 && msg.getOptinStatus() == 3)
				purchaseParams.put( "Double opt-in status", Integer.toString( 0 ) );
			else
				purchaseParams.put( "Double opt-in status", Integer.toString( msg.getOptinStatus() ) );
		purchaseParams.put( "price", msg.getPriceAmount() + msg.getPriceCurrency() );
		purchaseParams.put( "pricecode", msg.getPricecode() );
		purchaseParams.put( "user id", DeviceInfo.getUserId(context) );
		// Statuses 1, 2 and 3 map to the pending, successful and failed events. Any other status
		// sends no event, though the payment code was already added as a session param.
		switch ( status )
		{
			case 1:
				SessionStats.addEvent( "Purchase pending", purchaseParams );
				break;

			case 2:
				SessionStats.addEvent( "Purchase successful", purchaseParams );
				break;

			case 3:
				SessionStats.addEvent( "Purchase failed", purchaseParams );
				break;
			default:
				break;
		}
	}
}
