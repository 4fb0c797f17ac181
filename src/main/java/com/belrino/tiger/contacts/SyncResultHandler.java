/*
 * Receives each sync or import result as a SyncResult in msg.obj and updates the manager's state
 * on this handler's thread. Success and failure set the tel and Google flags for the finished
 * worker's account type, a null type covering both, and clear the worker. A successful upload then
 * starts a delta fetch for all types, and a finished import leads to a device upload or an update
 * when an account exists.
 */
package com.belrino.tiger.contacts;

import android.os.Handler;
import android.os.Message;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AddressType;

class SyncResultHandler extends Handler {
	final ContactSyncManager owner;

	SyncResultHandler(ContactSyncManager contactSyncManager) {
		owner = contactSyncManager;
	}

	@Override
	public void handleMessage(Message msg) {
		SyncResult sr = (SyncResult) msg.obj;
		Logger2.info("result:" + sr.name());

		switch (sr) {
		case RESET_SUCCESS:
		case UPLOAD_SUCCESS:
		case GET_DELTA_SUCCESS:
		case DELETE_ACCOUNT_SUCCESS:
			// Reads the finished worker before clearing it, so synchronizer must still be set when
			// a success or failure arrives.
			if (owner.synchronizer.getAccountType() == AddressType.TEL) {
				owner.telSynced = true;
			} else if (owner.synchronizer.getAccountType() == AddressType.GOOGLE) {
				owner.googleSynced = true;
			} else if (owner.synchronizer.getAccountType() == null) {
				owner.telSynced = true;
				owner.googleSynced = true;
			}
			owner.synchronizer = null;

			if (sr == SyncResult.UPLOAD_SUCCESS) {
				owner.startSyncer(null, SyncAction.GET_DELTA);
			}

			break;

		case RESET_FAIL:
		case UPLOAD_FAIL:
		case GET_DELTA_FAIL:
		case DELETE_ACCOUNT_FAIL:
			if (owner.synchronizer.getAccountType() == AddressType.TEL) {
				owner.telSynced = false;
			} else if (owner.synchronizer.getAccountType() == AddressType.GOOGLE) {
				owner.googleSynced = false;
			} else if (owner.synchronizer.getAccountType() == null) {
				owner.telSynced = false;
				owner.googleSynced = false;
			}
			owner.synchronizer = null;
			break;

		case IMPORT_LOCAL_CONTACT_SUCCESS:
			owner.localObserver.onImportFinished(true);
			if (owner.accountProvider.getAccount() != null) {
				owner.telSynced = false;
				owner.startSync2(AddressType.TEL);
            }
			break;

		case IMPORT_LOCAL_CONTACT_SUCCESS_NO_CHANGES:
			owner.localObserver.onImportFinished(true);
			if (owner.accountProvider.getAccount() != null) {
				owner.update();
            }
			break;

		case IMPORT_LOCAL_CONTACT_FAIL:
			owner.localObserver.onImportFinished(false);
			break;
		}
	}
}
