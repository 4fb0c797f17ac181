/*
 * Decides when contacts are uploaded, deleted or fetched as a delta, and starts a sync worker for
 * it. The entry points startSync2, update, clearServerData and clearAllServerData each check
 * isSynchronizing2 first, and startSyncer then builds the worker for the configured product.
 * Results return through SyncResultHandler, which sets the telSynced and googleSynced flags,
 * clears synchronizer and may chain another sync. In update and startSync2 a dirty local contact
 * import runs before any sync.
 */
package com.belrino.tiger.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.Updatable;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.Account;

@SuppressLint("HandlerLeak")
public class ContactSyncManager implements Updatable {
	private static ContactSyncManager instance = null;

	private Context context;
	AccountService accountProvider;

	/**
	 * Non-null while a worker runs; SyncResultHandler reads its account type and then sets it back
	 * to null.
	 */
	ContactSyncThread synchronizer;
	private Handler handler;

	/**
	 * googleSynced starts true and telSynced false, so the first gated update uploads device
	 * contacts before fetching a delta.
	 */
	boolean googleSynced;
	boolean telSynced;

	/**
	 * update fetches a delta only after more than 5 calls or more than 5 minutes since the last
	 * one; both reset when it does.
	 */
	private int refreshCount;
	private long lastRefreshTime;

	LocalContactObserver localObserver;

	private ContactSyncManager(Context context, AccountService accountProvider) {
		this.context = context;
		this.handler = new SyncResultHandler(this);
		this.synchronizer = null;
		this.accountProvider = accountProvider;
		googleSynced = true;
		telSynced = false;
		refreshCount = 0;
		lastRefreshTime = 0;

		// observe changes to contact data rows
		localObserver = new LocalContactObserver(this.handler);
		// Observes the Data content URI with "data1" appended, without descendants, and the
		// observer is given the same handler as the sync results.
		Uri uri = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, Uri.encode("data1"));
		context.getContentResolver().registerContentObserver(uri, false, localObserver);
	}

	public synchronized static ContactSyncManager getInstance(Context context, AccountService accountProvider) {
		// Only the first call's context and provider are kept; later arguments are ignored.
		if (instance == null)
			instance = new ContactSyncManager(context, accountProvider);
		return instance;
	}

	public synchronized static ContactSyncManager peekInstance() {
		return instance;
	}

	public void clearServerData(AddressType account_type) {
		Logger2.info("clearServerData(" + account_type.name() + ")");

		if (isSynchronizing2() || ((Account) accountProvider.getAccount()).hasAddress(account_type) == false)
			return;

		startSyncer(account_type, SyncAction.DELETE);
	}

	@Override
	public synchronized void update() {
		Logger2.info("refreshDelta()");
		refreshCount++;
		if (isSynchronizing2()) {
			Logger2.info("refreshDelta() end. isSynchronizing!");
			return;
		}
		if (localObserver.isDirty()) {
			Logger2.info("refreshDelta() end. localContact isDirty, import firstly.");
			localObserver.startImport();
			return;
		}
		long currentTime = System.currentTimeMillis();
		Logger2.info("refreshDelta() end. refreshDeltaInvokedCount = " + refreshCount + ", lastRefreshDeltaTime = "
				+ (currentTime - lastRefreshTime) / (1000 * 60 * 5));
		// lastRefreshTime starts at 0, so the first call that gets here passes the time test.
		if (refreshCount > 5 || currentTime - lastRefreshTime > (1000 * 60 * 5)) {
			if (telSynced == false) {
				Logger2.info("refreshDelta() end. local contact need upload firstly!");
				startSync2(AddressType.TEL);
				return;
			}

			if (googleSynced == false) {
				// With no Google address there is nothing to upload, so the flag is set instead of
				// starting a sync.
				if (((Account) accountProvider.getAccount()).hasAddress(AddressType.GOOGLE) == false) {
					googleSynced = true;
				} else {
					Logger2.info("refreshDelta() end. gmail need upload firstly!");
					startSync2(AddressType.GOOGLE);
					return;
				}
			}
			Logger2.info("refreshDelta() end. start get_delta synchronizer! invokedCount=" + refreshCount
					+ ", refreshInterval=" + (currentTime - lastRefreshTime) / (1000) + "");
			startSyncer(null, SyncAction.GET_DELTA);
			lastRefreshTime = currentTime;
			refreshCount = 0;
		} else {
			// Below both thresholds the call is only counted.
			localObserver.resetChangeTime();
		}
	}

	public synchronized void startSync2(AddressType account_type) {
		Account account = (Account) accountProvider.getAccount();
		Logger2.info("startSync(" + account_type + "), account = " + account);
		if (account == null) {
			Logger2.info("startSync(" + account_type + ") end. no account. localContactDirty=" + localObserver.isDirty());
			if (localObserver.isDirty()) {
				localObserver.startImport();
			}
			return;
		}

		// Flags are marked stale before the busy check, so a call that arrives during a sync is
		// still acted on by a later update.
		if (account_type == AddressType.GOOGLE) {
			if (account.hasAddress(AddressType.GOOGLE)) {
				googleSynced = false;
			} else {
				googleSynced = true;
				Logger2.warn("startSync(" + account_type + ") end. no google sub-account.");
				return;
			}
		} else if (account_type == AddressType.TEL) {
			telSynced = false;
		} else {
			// A null type covers both sides; Google is marked stale only when the account has a
			// Google address.
			telSynced = false;
			if (account.hasAddress(AddressType.GOOGLE)) {
				googleSynced = false;
			} else {
				googleSynced = true;
			}
		}

		if (isSynchronizing2()) {
			Logger2.info("startSync(" + account_type + ") end. isSynchronizing.");
			return;
		}

		if ((account_type == AddressType.TEL || account_type == null) && localObserver.isDirty()) {
			Logger2.info("startSync(" + account_type + ") end. local contact dirty, import firstly.");
			localObserver.startImport();
			// Zeroing lastRefreshTime lets the next update pass its time gate at once.
			lastRefreshTime = 0;
			return;
		}

		Logger2.debug("startSync(" + account_type + ") end. start upload synchronizer!");
		startSyncer(account_type, SyncAction.UPLOAD);
	}

	public synchronized void startFullSync() {
		Logger2.info("startSync()");

		startSync2(null);
	}

	public void clearAllServerData() {
		Logger2.info("clearServerData()");

		if (isSynchronizing2()) {
			Logger2.info("clearServerData(), clear fail, isSynchronizing() = " + isSynchronizing2());
			return;
		}

		if (accountProvider.getAccount() == null) {
			return;
		}

		startSyncer(null, SyncAction.DELETE);
	}

	public boolean isSynchronizing2() {
		boolean sync = synchronizer != null || localObserver.isImporting();
		Logger2.debug("isSynchronizing = " + sync + ";\t synchronizer = " + synchronizer + "\t isImporting = "
				+ localObserver.isImporting());
		return sync;
	}

	protected synchronized void startSyncer(AddressType account_type, SyncAction action) {
		// The configured product picks the worker class; both kinds are held in the same
		// ContactSyncThread field.
		switch (PhoneEngine.getInstance4().getConfig().getProduct()) {
		case BELRINO:
			synchronizer = new ContactSyncThread(account_type, action, context, this.handler);
			break;
		case HITALK:
			synchronizer = new TelContactsSyncTask(action, context, this.handler);
			break;
		}
		if (synchronizer != null) {
			synchronizer.start();
		}
	}
}
