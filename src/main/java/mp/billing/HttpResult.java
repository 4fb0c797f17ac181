/*
 * Carries the outcome of an HTTP call: either an IOException with statusCode -1 and no content, or
 * a status code, body stream and headers. Header names and values are copied into two parallel
 * arrays so that lookups need no Apache types.
 */
package mp.billing;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public final class HttpResult {
		public String[] headerNames;
		public String[] headerValues;
		public InputStream content;
		public IOException error;
		public int statusCode;
		
		public HttpResult(IOException error) {
			this(null, -1, error, null);
		}
		
		public HttpResult(InputStream content, int statusCode, Header[] headers) {
			this(content, statusCode, null, headers);
		}
		
		private HttpResult(InputStream content, int statusCode, IOException error, Header[] headers) {
			this.content = content;
			this.statusCode = statusCode;
			this.error = error;
			if (headers != null) {
				this.headerNames = new String[headers.length];
				this.headerValues = new String[headers.length];
				for (int i = 0; i < headers.length; i++) {
					this.headerNames[i] = headers[i].getName();
					this.headerValues[i] = headers[i].getValue();
				}
			}		
		}
		
		/**
		 * Matches names without regard to case.
		 */
		public String getHeader(String name) {
			return getHeader(name, false);
		}
		
		public String getHeader(String name, boolean caseSensitive) {
			// Returns null for an empty name, for missing header arrays (the error case) or for
			// arrays of different lengths.
			if (TextUtils.isEmpty(name) || headerNames == null || headerValues == null || headerNames.length != headerValues.length) return null;
			for (int i = 0;i < headerNames.length;i++) {
				// The exact match is tried first, so case-sensitive mode still finds exact names;
				// the first matching header wins.
				if (name.equals(headerNames[i]) || (!caseSensitive && name.equalsIgnoreCase(headerNames[i]))) {
					return headerValues[i];
				}
			}
			return null;
		}
	}
