/*
 * Abstract service facade whose getters hand out the call, account, record, settings, dialer and
 * contact services.
 */
package com.belrino.tiger.api;

import android.content.Context;

/**
 * Public entry point. Every static call goes through com.belrino.tiger.phone.PhoneEngine.
 */
public abstract class PhoneEngine {
	
    /**
     * Both static methods lock the api PhoneEngine class, so creation and lookup never interleave.
     */
    public static synchronized PhoneEngine getInstance() {
		return com.belrino.tiger.phone.PhoneEngine.getInstance4();
	}

	public static synchronized PhoneEngine createInstance(Context context,
			AppConfig config) {
		return com.belrino.tiger.phone.PhoneEngine.create(context, config);
	}

	/**
	 * Reads the config from the object getInstance4 returns, not from any state of this object.
	 */
	public AppConfig getConfig() {
		return com.belrino.tiger.phone.PhoneEngine.getInstance4().getConfig();
	}

	public abstract CallManager getCallManager();

	public abstract AccountService getAccountService();

	public abstract ContactManager2 getRecordService();

	public abstract Updatable getSettings();

	public abstract ChatMessage getDialer();
	
	public abstract ContactManager getContactManager();



}
