/*
 * Keeps an index of active payments in a private preferences file so incoming message text can be
 * matched to a payment. rebuildQueue rewrites the index from the database: a count, plus for each
 * slot i the payment id and five match strings under keys such as "confirm"+i and "error"+i.
 * Lookups scan one prefix for an exact match, take the id from the same slot and load that payment
 * from the database. The confirm and error paths then store status 2 or 3 and broadcast the
 * change. The index reflects the database only as of the last rebuild.
 */
package billing.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.List;

import mp.billing.DatabaseManager;
import com.tormerio.log.Logger2;
import mp.billing.PrefsCommitter;

public class PendingPaymentQueue {

	/**
	 * Used both for the preferences file and, through its application context, for the shared
	 * database manager.
	 */
	private Context context;

	public PendingPaymentQueue(Context context) {
		this.context = context;
	}
	
	/** Store current payment with new status */
	private void updatePaymentStatus(Message2 payment, int status) {
		// A null payment, as returned when no slot matches, makes this a no-op.
		if (payment != null) {
			Logger2.debug("Payment #" + payment.getId() + " status changed to " + status);
			// Each openDatabase here is paired with the closeDatabase call below, around the save
			// and broadcast.
			SQLiteDatabase database = DatabaseManager.getInstance(this.context.getApplicationContext()).openDatabase();
			payment.setBillingStatus(status);
			payment.save(database);
			
			//Notify about billing status change.
			payment.broadcastStatusChange(context);
			
			DatabaseManager.getInstance(this.context.getApplicationContext()).closeDatabase();
		}
	}
	
	/** Return the pending payment whose value stored under the given prefix matches */
	private Message2 findPayment(String hashWithKeyword, String prefix) {
		// Slot index of the match; -1 means none was found.
		int found = -1;

		if (!TextUtils.isEmpty(hashWithKeyword)) {
			String[] ids = loadIds(prefix);

			for (int i = 0; i < ids.length; i++) {
				String valueFromPref = ids[i];
				// Matching is exact equality with the whole stored value, not a substring test,
				// and slots holding null never match.
				if (hashWithKeyword.equals(valueFromPref)) {
					found = i;
					break;
				}
			}

			if (found < 0)
				return null;

			SharedPreferences prefs = context.getSharedPreferences(
					"com.fortumo.android.PREFS_PENDING", Context.MODE_PRIVATE);
			// The slot index links the match string to its payment id. For example, a match in
			// "error2" loads the payment stored under "id2"; a missing id gives -1, which is
			// passed to findById as is.
			long paymentId = prefs.getLong("id" + found, -1);
			
			SQLiteDatabase database = DatabaseManager.getInstance(this.context.getApplicationContext()).openDatabase();
			Message2 payment = Message2.findById(database, paymentId);
			DatabaseManager.getInstance(this.context).closeDatabase();

			return payment;
		} else {
			return null;
		}
	}

	private String[] loadIds(String prefix) {

		SharedPreferences prefs = context.getSharedPreferences(
				"com.fortumo.android.PREFS_PENDING", Context.MODE_PRIVATE);

		// A missing count gives an empty array rather than null.
		int count = prefs.getInt("count", 0);

		String[] ids = new String[count];

		for (int i = 0; i < ids.length; i++) {
			// A slot with no value for this prefix comes back as a null entry.
			String valueFromPref = prefs.getString(prefix + i, null);
			ids[i] = valueFromPref;
		}

		return ids;
	}
	
	public int getPendingCount(){
		SharedPreferences prefs = context.getSharedPreferences(
				"com.fortumo.android.PREFS_PENDING", Context.MODE_PRIVATE);

		return prefs.getInt("count", 0);
	}

	public void confirmPayment(String hashWithKeyword) {
		// Status 2 is the same value the SMS receiver writes when a confirmation arrives.
		updatePaymentStatus(findPayment(hashWithKeyword, "confirm"), 2);
	}

	public void optinPayment(String confirmPattern, String message) {
		Message2 payment = findPayment(confirmPattern, "optin");
		if (payment == null)
			return;
		// Unlike the confirm and error paths, this hands the message text to the payment and saves
		// it without changing the billing status or broadcasting.
		payment.processMoMessage(message);
		payment.save(DatabaseManager.getInstance(this.context.getApplicationContext()).openDatabase());
		
		DatabaseManager.getInstance(this.context).closeDatabase();
	}

	public void reportError(String hashWithKeyword) {
		// Status 3 is the value the other failure paths also write.
		updatePaymentStatus(findPayment(hashWithKeyword, "error"), 3);
	}

	public String[] getConfirmIds() {
		return loadIds("confirm");
	}

	public String[] getErrorIds() {
		return loadIds("error");
	}

	public String[] getConfirmPatterns() {
		return loadIds("confirm_pattern");
	}
	
	public String[] getFailedPatterns() {
		return loadIds("failed_pattern");
	}
	
	public String[] getOptinIds() {
		return loadIds("optin");
	}
	
	/**
	 * The array length equals the stored count, and each slot holds whatever findById returns for
	 * the id stored in that slot.
	 */
	public Message2[] getPendingPayments() {
		SharedPreferences prefs = context.getSharedPreferences("com.fortumo.android.PREFS_PENDING", Context.MODE_PRIVATE);
		int count = prefs.getInt("count", 0);
		Message2[] messages = new Message2[count];
		if (count > 0) {
			SQLiteDatabase database = DatabaseManager.getInstance(this.context.getApplicationContext()).openDatabase();
			for (int i = 0; i < messages.length; i++) {
				messages[i] = Message2.findById(database, prefs.getLong("id" + i, -1));
			}
			DatabaseManager.getInstance(this.context).closeDatabase();
		}
		return messages;
	}
	
	public void rebuildQueue() {
		SQLiteDatabase database = DatabaseManager.getInstance(this.context.getApplicationContext()).openDatabase();
		List<Message2> pending = Message2.findActive(database);
		Logger2.debug("Rebuilding PendingPaymentQueue - " + pending.size() + " payments pending.");
		DatabaseManager.getInstance(this.context.getApplicationContext()).closeDatabase();

		SharedPreferences prefs = this.context.getSharedPreferences("com.fortumo.android.PREFS_PENDING",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Clearing first drops slots left from a longer earlier queue, so stale entries past the
		// new count cannot match.
		editor.clear();
		editor.putInt("count", pending.size());

		for (int i = 0; i < pending.size(); i++) {
			Message2 p = pending.get(i);
			// Every list written here uses the same index i, and findPayment relies on that to
			// pair a match string with its id.
			editor.putLong("id" + i, p.getId());
			editor.putString("confirm" + i, p.getShortHash());
			editor.putString("error" + i, p.getHashWithKeyword());
			editor.putString("optin" + i, p.getOptinMtpattern());
			editor.putString("confirm_pattern" + i, p.getConfirmPattern());
			editor.putString("failed_pattern" + i, p.getFailedPattern());
		}
		PrefsCommitter.commit(editor);
	}
}
