/*
 * Polls the billing status of pending payments on an alarm-driven backoff schedule. scheduleCheck
 * arms the first alarm with counter 0. Each run polls every payment still in status 1, then saves
 * and broadcasts those that reached status 2 or 3. If any payments remain pending, it re-arms the
 * alarm with counter + 1, taking the delay from the delays table. Scheduling stops once the
 * counter passes the end of the table.
 */
package mp;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.sql.Time;

import mp.billing.BillingStatusPoller;
import mp.billing.DatabaseManager;
import mp.billing.DebugLog;
import com.tormerio.log.Logger2;
import billing.core.Message2;
import billing.core.PendingPaymentQueue;

public class StatusUpdateService extends IntentService {
	
	// Delay before the next status request in millisec., indexed by the check counter
	private static final long [] delays = {
		 1 * 60 * 1000,
		 1 * 60 * 1000,
		 1 * 60 * 1000,
		 1 * 60 * 1000,
		 1 * 60 * 1000,
		 1 * 60 * 1000,
		 3 * 60 * 1000,
		 3 * 60 * 1000,
		 3 * 60 * 1000,
		10 * 60 * 1000,
		10 * 60 * 1000,
		10 * 60 * 1000,
		15 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000,
		180 * 60 * 1000
	};
	

	public StatusUpdateService() {
		super("mp.StatusUpdateService");
	}

	/**
	 * Schedules the first check of the billing status of pending payments.
	 * @param context
	 */
	public static void scheduleCheck(Context context) {
		scheduleAt(context, 0);
	}
	
	/**
	 * Schedules a check for billing status in an alarm style to recheck billing for all pending payments.
	 * @param context
	 * @param counter
	 */
	private static void scheduleAt(Context context, int counter) {
		
		// Out-of-range counters schedule nothing, which ends the chain. For example, counter 25
		// returns here because the table holds 25 entries, while counter 0 waits 1 minute.
		if (counter < 0 || counter >= delays.length) return;
		
		long alarmTime = System.currentTimeMillis() + delays[counter]; 
		
		DebugLog.log("StatusUpdateService : billing status check scheduled to " + new Time(alarmTime));
		
		Intent intent = new Intent();
		intent.setClass(context, StatusUpdateService.class);
		intent.putExtra("counter", counter);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new schedule
		// replaces the pending alarm and updates its counter extra.
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		((AlarmManager)context.getSystemService(Context.ALARM_SERVICE)).
			set(AlarmManager.RTC_WAKEUP, alarmTime, pintent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Logger2.debug("StatusUpdateService : onHandleIntent");
		
		// check broadcasting
		if (!BrcInfo.isBroadcastEnabled(this)) {
			mp.billing.DebugLog.error("Broadcast is disabled, there is no sense, to countinue.");
			return;
		}
		
		// A missing counter defaults to Integer.MAX_VALUE. Such a run never counts as the last
		// check, and statusCounter + 1 wraps to a negative value, which scheduleAt rejects.
		int statusCounter = intent.getIntExtra("counter", Integer.MAX_VALUE);
		Logger2.debug("counter = " + statusCounter);
		
		PendingPaymentQueue pqueue = new PendingPaymentQueue(this);
		Logger2.debug("Pending Queue size: " + pqueue.getPendingCount());
		if (pqueue.getPendingCount() > 0) {
			SQLiteDatabase db = DatabaseManager.getInstance(getApplicationContext()).openDatabase();
			Message2 msg = null;
			
			Message2 [] msgs = pqueue.getPendingPayments();
			long currentTime = System.currentTimeMillis();
			
			for (int i = 0; i < msgs.length; i++) {
				msg = msgs[i];
				
				if (msg.getBillingStatus() == 1) {
					
					// check if the message should be removed from the pending queue
					if (currentTime - (msg.getCreatedAt() + 36 * 3600 * 1000) > 0) {
						msg.setBillingStatus(3);
					} else {
						// Polling errors are only logged, so one failing payment does not stop the
						// loop.
						try {
							DebugLog.log("Checking payment status for message: " + msg.getId());
							BillingStatusPoller poller = new BillingStatusPoller(this, db);
							poller.setFinalStatusReached(true);
							poller.startPolling(msg, null, true, 1, false);
						} catch (Exception e) {
							Logger2.warn("Error while polling payments status.", e);
						}
					}
					
					// The status is re-read here, so an old payment set to 3 above is saved and
					// broadcast as a rejection.
					boolean success = msg.getBillingStatus() == 2;
					boolean reject  = msg.getBillingStatus() == 3;
					
					if (success || reject) {
						Logger2.debug("StatusUpdateService broadcasting...");
						msg.save(db);
						msg.broadcastStatusChange(this);
					} 
					
					// Check if billing status was finally changed
					boolean lastCheckFinished = msg.getBillingStatus() == 1 &&
					                        statusCounter == delays.length - 1;
					// On the last table slot (counter 24), a payment still at status 1 is marked 3
					// and saved, but this path does not broadcast it.
					if (lastCheckFinished) {
						msg.setBillingStatus(3);
						msg.save(db);
					}
				} else {
					DebugLog.log("Payment " + msg.getRequestId() + " is already in final state.");
				}
				
			}
			
			// The database is closed once, after the loop, matching the single open above.
			DatabaseManager.getInstance(this.getApplicationContext()).closeDatabase();
			
			// Rebuild pending queue and schedule next status update if needed
			pqueue.rebuildQueue();
			// Only payments still pending after the rebuild re-arm the alarm; the next run uses
			// the next slot's delay.
			if (pqueue.getPendingCount() > 0) {
				scheduleAt(this, statusCounter + 1);
			}
		}
	}

}
