/*
 * Reads settings from a private SharedPreferences file named after the class, opened lazily. Each
 * getter calls start(), which opens the file when a context exists, so reads work even before the
 * engine starts the service. With a null context the file is never opened, and every getter
 * returns the default it was given.
 */
package org.fenvavia.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.fenvavia.ngn.services.INgnConfigurationService;

/**
 * Configuration kept in the application's shared preferences file of the same name; without a
 * context every key gives its default.
 */
public class NgnConfigurationService extends NgnBaseService implements INgnConfigurationService {
	private static final String PREFERENCES_NAME = NgnConfigurationService.class.getSimpleName();

	private final Context mContext;
	private SharedPreferences mPreferences;

	public NgnConfigurationService(Context context) {
		super();
		mContext = context;
	}

	@Override
	public boolean start() {
		// The null check on mPreferences means the file is opened only once, even though start()
		// runs on every read.
		if (mContext != null && mPreferences == null) {
			mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		}
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	private SharedPreferences preferences() {
		start();
		return mPreferences;
	}

	@Override
	public String getString(String entry, String defaultValue) {
		SharedPreferences preferences = preferences();
		return preferences == null ? defaultValue : preferences.getString(entry, defaultValue);
	}

	@Override
	public int getInt(String entry, int defaultValue) {
		SharedPreferences preferences = preferences();
		return preferences == null ? defaultValue : preferences.getInt(entry, defaultValue);
	}

	@Override
	public boolean getBoolean(String entry, boolean defaultValue) {
		SharedPreferences preferences = preferences();
		return preferences == null ? defaultValue : preferences.getBoolean(entry, defaultValue);
	}
}
