package com.belrino.tiger.util;

import android.text.TextUtils;

import com.tormerio.log.Logger2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request through HttpURLConnection with its default GET method, reads the whole body and
 * parses it as a JSONObject. An optional JSON payload goes URL-encoded into a data query
 * parameter, and optional extra headers are added. Every failure, from encoding through parsing,
 * is logged and gives a null return. Each response's Date header also updates a shared clock
 * offset, and all three short overloads pass through the full fetch.
 */
public class HttpFetcher {
	/**
	 * Local clock minus server clock from the latest Date header that parsed; example: local
	 * 10,000 and server 9,000 give 1,000, meaning the device runs ahead.
	 */
	private static long serverTimeOffset = 0; // in millisecond

	public static JSONObject fetch(String url, String jsonRequestString, HashMap headerProps) {
		Logger2.info("fetch(), url = " + url + ", parameter = " + jsonRequestString);

		// append parameter
		if (jsonRequestString != null) {
			try {
				// Appends with "?", so the url passed in must not already carry a query string;
				// for example {"a":1} becomes ?data=%7B%22a%22%3A1%7D.
				url += "?data=" + URLEncoder.encode(jsonRequestString.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				Logger2.info("fetch(), UnsupportedEncodingException happens when encode url");
				return null;
			}
		}

		// open connection
		HttpURLConnection connection = null;
		try {
			URL connectUrl = new URL(url);
			connection = (HttpURLConnection) connectUrl.openConnection();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Logger2.info("fetch(), MalformedURLException happens when open connection");
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.info("fetch(), IOException happens when open connection");
			return null;
		}
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setDoInput(true);
		// Set before the caller's headers, so an entry with the same name in headerProps replaces
		// it.
		connection.setRequestProperty("Connection", "close");
		if(headerProps != null) {
			// headerProps is a raw HashMap; its keys and values must be Strings, or the
			// assignments below throw ClassCastException.
			Iterator<Map.Entry<String, String>> iter = (Iterator<Map.Entry<String, String>>)headerProps.entrySet().iterator();
			Map.Entry<String, String> entry = null;
			String key = null, value = null;
			while(iter.hasNext()){
				entry = iter.next();
				key = entry.getKey();
				value = entry.getValue();
				connection.setRequestProperty(key, value);
			}
		}

		try {
			connection.connect();
			String dateString = connection.getHeaderField("Date");
			if (!TextUtils.isEmpty(dateString)) {
				long serverTime = PhoneNumberUtils.getUtcTimeFromGmt(dateString);
				// A zero or negative parse result counts as unparseable and keeps the previous
				// offset.
				if (serverTime > 0) {
					serverTimeOffset = System.currentTimeMillis() - serverTime;
				}
			}
			InputStream in = null;
			int responseCode = connection.getResponseCode();
			// For status 400 and above the body comes from the error stream, so a JSON error body
			// is still parsed and returned.
			if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
				in = new BufferedInputStream(connection.getErrorStream());
			} else {
				in = new BufferedInputStream(connection.getInputStream());
			}
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reads in 1 KB chunks until the end of the stream; toString then decodes with the
			// platform default charset.
			while ((len = in.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return new JSONObject(bos.toString());
		} catch (IOException | JSONException e) {
			if(e instanceof IOException) {
				Logger2.info("fetch(), IOException happens");
			} else if(e instanceof JSONException) {
				Logger2.info("fetch(), JSONException happens");
			}
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, after the return value is built.
			connection.disconnect();
		}
		return null;
	}

	public static JSONObject fetch(String url, String jsonRequestString) {
		return fetch(url, jsonRequestString, null);
	}

	public static JSONObject fetch(String url, JSONObject jsonRequestString) {
		// Sends the JSONObject as its compact string form, the same as calling with that string.
		return fetch(url, jsonRequestString.toString(), null);
	}

	public static JSONObject fetch(String url, HashMap headerProps) {
		return fetch(url, null, headerProps);
	}

}
