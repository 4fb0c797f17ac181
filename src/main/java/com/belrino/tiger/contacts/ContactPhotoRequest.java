/*
 * Describes one photo request, given by a contact id, by a content URI with a sample size, or by a
 * Gmail address key, plus a fallback image resource. equals and hashCode compare id, sample size,
 * URI and key but ignore the fallback, and getRequestKey picks the value the request is keyed
 * under.
 */
package com.belrino.tiger.contacts;

import android.net.Uri;
import android.widget.ImageView;

import com.tormerio.log.Logger2;

final class ContactPhotoRequest {
	final long id;
	private final Uri uri;
	private final String key;
	private final int sampleSize;
	private final int defaultImageResId;
	/**
	 * Id requests use sample size -1; URI requests use id 0; key requests use id 0, sample size -1
	 * and no fallback.
	 */
	public static ContactPhotoRequest forContactId(long id, int fallbackImageResId) {
		return new ContactPhotoRequest(id, null, null, -1, fallbackImageResId);
	}

	public static ContactPhotoRequest forUri(Uri uri, int sampleSize, int fallbackImageResId) {
		return new ContactPhotoRequest(0l, uri, null, sampleSize, fallbackImageResId);
	}

	public static ContactPhotoRequest forGmailAddress(String key) {
		return new ContactPhotoRequest(0l, null, key, -1, -1);
	}

	private ContactPhotoRequest(long id, Uri uri, String key, int sampleSize, int fallbackImageResId) {
		this.id = id;
		this.uri = uri;
		this.sampleSize = sampleSize;
		this.key = key;
		this.defaultImageResId = fallbackImageResId;
	}

	/**
	 * Null-safe comparison: two nulls match, a single null does not.
	 */
	private boolean equalValues(Object requestValue, Object targetValue) {
		if (requestValue == null && targetValue == null) {
			return true;
		} else if (requestValue == null || targetValue == null) {
			return false;
		} else {
			return requestValue.equals(targetValue);
		}
	}

	public void applyDefaultImage(ImageView view) {
		Logger2.debug("applyDefaultImage(), view = " + view + ", default drawable id = " + defaultImageResId);
		// A resource id of 0 or less means no default image. Key requests always
		// carry -1, so they clear the view.
		if (defaultImageResId > 0) {
			view.setImageResource(defaultImageResId);
		} else {
			view.setImageDrawable(null);
		}
	}

	public boolean hasUri() {
		return uri != null;
	}

	public boolean hasKey() {
		return key != null;
	}

	public Uri getUri() {
		return uri;
	}

	public long getId() {
		return id;
	}

	public String getKey() {
		return key;
	}

	public int getSampleSize() {
		return sampleSize;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ContactPhotoRequest desired = (ContactPhotoRequest) obj;
		if (id != desired.id) {
			return false;
		}
		if (sampleSize != desired.sampleSize) {
			return false;
		}
		if (!equalValues(uri, desired.uri)) {
			return false;
		}
		if (!equalValues(key, desired.key)) {
			return false;
		}
		return true;
	}

	/**
	 * Precedence is URI, then key, then the boxed id, so a request with neither URI nor key is
	 * keyed by its id.
	 */
	public Object getRequestKey() {
		if (uri != null) {
			return uri;
		} else if (key != null) {
			return key;
		}
		return Long.valueOf(id);
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals. For id 5, sample size -1 and no URI or key: 36,
		// then 1115, 34565, 1071515.
		int result = 31 + (int) (id ^ (id >>> 32));
		result = 31 * result + sampleSize;
		result = 31 * result + ((uri == null) ? 0 : uri.hashCode());
		result = 31 * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}
}
