package com.belrino.tiger.util;

import android.text.TextUtils;

import com.tormerio.analytics.Analytics;

import java.util.HashMap;

/**
 * Buffers analytics events by event ID, each with its own map of string parameters. flush() sends
 * every buffered event to Analytics and empties the buffer, while clear() drops the events unsent.
 */
public class PendingDataCache {
	private HashMap pending = new HashMap();

	public void flush() {
		for (Object obj : pending.keySet()) {
			String eventId = (String) obj;
			HashMap value = (HashMap) pending.get(obj);
			// An event with no stored parameters goes through logEvent instead of
			// logEventWithParams.
			if (value.isEmpty()) {
				Analytics.getInstance().logEvent(eventId);
			} else {
				Analytics.getInstance().logEventWithParams(eventId, value);
			}
		}
		pending.clear();
	}

	public void remove(String eventId) {
		if ((HashMap) pending.get(eventId) != null) {
			pending.remove(eventId);
		}
	}

	/**
	 * The event entry is created even when the key or value is empty, so put(id, null, null) still
	 * queues a bare event that flush logs without parameters.
	 */
	public void put(String eventId, String paramKey, String value) {
		HashMap cache = (HashMap) pending.get((Object) eventId);
		if (cache == null) {
			cache = new HashMap();
			pending.put(eventId, cache);
		}
		if (!TextUtils.isEmpty((CharSequence) value) && !TextUtils.isEmpty((CharSequence) paramKey)) {
			cache.put(paramKey, value);
		}
	}

	public boolean contains(String eventId, String paramKey) {
		HashMap cache = (HashMap) pending.get((Object) eventId);
		if (cache == null) {
			return false;
		}
		String value = (String) cache.get((Object) paramKey);
		return value != null;
	}
	
	public void clear() {
		pending.clear();
	}

	public boolean isEmpty() {
		return pending.isEmpty();
	}
}
