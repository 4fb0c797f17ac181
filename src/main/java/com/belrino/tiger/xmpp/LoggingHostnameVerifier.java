/*
 * Logs the requested host and the session's peer host, then returns the decision of Apache
 * HttpClient's browser-compatible hostname verifier; WebInfoFetcher installs it as the process
 * default.
 */
package com.belrino.tiger.xmpp;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLSocketFactory;

import com.tormerio.log.Logger2;

class LoggingHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String urlString, SSLSession session) {
		Logger2.log("getUsingURLConnection(), URL Host = " + urlString + ", peer host = " + session.getPeerHost());
		return SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(urlString, session);
	}
}
