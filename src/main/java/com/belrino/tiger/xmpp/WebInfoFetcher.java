/*
 * Sends a GET for a URL, unzips the body as gzip and passes it line by line to a LineHandler until
 * the handler returns true or the body ends. getInfoFromWeb2 uses HttpsURLConnection from SDK
 * level 9 and Apache HttpClient below that. Both paths send an optional authorization header and
 * ask for gzip. The URL-connection path also stores the gap between the local clock and the
 * server's Date header in a static field that getServerTimeOffset reads. On every call it also
 * resets the process-wide default SSL socket factory and hostname verifier.
 */
package com.belrino.tiger.xmpp;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.tormerio.log.Logger2;

public class WebInfoFetcher {
	
	/**
	 * Stays zero until a response with a Date header arrives on the URL-connection path, and is
	 * positive when the local clock is ahead; for example, local 1,000,500 ms and server 1,000,000
	 * ms give 500. Each later response overwrites it.
	 */
	private static long	lastServerTimeOffset = 0L;
	public static long getServerTimeOffset()
	{
		return lastServerTimeOffset;
	}
	
	/**
	 * timeOut is in milliseconds and serves as both the connect and the read timeout. A null
	 * gvToken means no Authorization header is sent, and the token is logged only as "***".
	 */
	public static boolean getInfoFromWeb2(final String urlString, 
			LineHandler dealer, final int timeOut, String gvToken) 
	{
		Logger2.log("getInfoFromWeb(), url string = " + urlString + 
				", dealer = " + dealer + ", timeout = " + timeOut + ", gvoice token = " + (null != gvToken ? "***" : null));
		
		// HttpsURLConnection is used from API level 9 on
		if (Build.VERSION.SDK_INT >= 9) {
			return fetchUsingUrlConnection(urlString, dealer, timeOut, gvToken);
		} else {
			return fetchUsingHttpClient(urlString, dealer, timeOut, gvToken);	
		}
		
	}
	
	/**
	 * Builds a new client with its own connection manager on each call; fetchUsingHttpClient shuts
	 * that manager down when it finishes. Expect-continue is off, redirects are followed, and http
	 * and https map to ports 80 and 443.
	 */
	private static DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		params.setBooleanParameter("http.protocol.expect-continue", false);

	    // Setup handling of redirects.
		HttpClientParams.setRedirecting(params, true);

		HttpConnectionParams.setSocketBufferSize(params, 8192);
 
		// Support HTTP and HTTPS.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
 
		// Create an HttpClient with parameters.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		Logger2.log("getNewHttpClient(), get the DefaultHttpClient successfully");
		return new DefaultHttpClient(cm, params);
	}
	
	
	/**
	 * Returns false when execute fails, the status is not 200, there is no entity, the content
	 * can't be opened or reading throws. Once the body has been read up to an accepted line or to
	 * its end, it returns true whatever the handler returned.
	 */
	private static boolean fetchUsingHttpClient(final String urlString, LineHandler dealer, final int timeOut, String gvToken)
	{		
		boolean	success = false;
		
		final HttpGet lHttpGet = new HttpGet(urlString); 
		if (null != gvToken)  {
			String AuthStr = "GoogleLogin auth=" + gvToken;
			lHttpGet.setHeader("Authorization", AuthStr);
		}
		lHttpGet.setHeader("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13");

		lHttpGet.setHeader("Accept-Encoding", "gzip");
		lHttpGet.addHeader("Connection", "close");

		final DefaultHttpClient lHttpClient = createHttpClient();
		try {
		
		// The timeouts go on the client's own params before execute, so they apply to this one
		// request.
		final HttpParams	lHttpRequestParams = lHttpClient.getParams();

		HttpConnectionParams.setConnectionTimeout(lHttpRequestParams, timeOut);
		HttpConnectionParams.setSoTimeout(lHttpRequestParams, timeOut);
		
		lHttpClient.setParams(lHttpRequestParams);
		
		HttpResponse responseToGet = null;
		try {
			responseToGet = lHttpClient.execute(lHttpGet);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Logger2.log("getUsingHttpClient(), ClientProtocolException happens");
			return success;
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.log("getUsingHttpClient(), IOException happens");
			return success;
		}
		
		final int responeseCode = responseToGet.getStatusLine().getStatusCode();
		
		final HttpEntity lHttpEntity = responseToGet.getEntity();
		if (null != lHttpEntity && 200 == responeseCode)
		{
			InputStream	lInStream;
			try {
				lInStream = lHttpEntity.getContent();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				Logger2.log("getUsingHttpClient(), IllegalStateException happens");
				return success;
			} catch (IOException e) {
				e.printStackTrace();
				Logger2.log("getUsingHttpClient(), IOException happens");
				return success;
			}

			if (null == lInStream)
			{
				Logger2.log("getUsingHttpClient(), " + urlString + " : " + responseToGet.getStatusLine().getReasonPhrase() + "(" + responeseCode + ") : InputStream was null : exiting.");
			}
			else
			{
				try {
					// The body is always wrapped as gzip, so a response that is not gzip throws an
					// IOException here and the method returns false. The buffer holds 262,144
					// chars.
					final BufferedReader	lReader = new BufferedReader(new InputStreamReader(new GZIPInputStream(lInStream)), 256 * 1024);
				
					// One slot, new for each fetch and passed to every accept call, so a handler
					// can carry a value from one line to the next.
					final Object[] owner = new Object[1];
					String readLine = null;
					// read until the dealer has handled a line or the stream ends
					while(true)
					{
						readLine = lReader.readLine();
						if (null == readLine) break;
						if (dealer.accept(readLine, owner))
						{
							success = true;
							break;
						}
					}
					
					lReader.close();
					
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					Logger2.log("getUsingHttpClient(), IOException happen");
				}
			}
		}
		
		return false;
		} finally {
			// Runs on every path out of the try, including the early returns, so the per-call
			// connection manager is always shut down.
			lHttpClient.getConnectionManager().shutdown();
		}
	}

	
	
	/**
	 * Installs a new TLS context as the process-wide default socket factory for HttpsURLConnection
	 * on each call. It returns false when TLS is not available or init fails, and the caller then
	 * stops before sending any request.
	 */
	private static boolean	installDefaultSslSocketFactory()
	{
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			Logger2.log("trustAllHttpsCertificates(), NoSuchAlgorithmException happens");
			return false;
		}
		
		// No trust managers given: the platform's default ones check the server certificates
		try {
			sc.init(null, null, new SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
			Logger2.log("trustAllHttpsCertificates(), KeyManagementException happens");
			return false;
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
		
		return true;
	}
	

	private static boolean fetchUsingUrlConnection(String urlString, LineHandler dealer, final int timeOut, String gvToken) {
		Logger2.log("getUsingURLConnection(), url = " + urlString + ", gvoice token = " + (null != gvToken ? "***" : null));
		
		Logger2.log("getUsingURLConnection(), call trustAllHttpsCertificates()");
		if (false == installDefaultSslSocketFactory()) return false;
				
		// Both settings are process-wide, so every later HttpsURLConnection in the process uses
		// LoggingHostnameVerifier and does not follow redirects unless it sets its own.
		HttpsURLConnection.setDefaultHostnameVerifier(new LoggingHostnameVerifier());
		HttpsURLConnection.setFollowRedirects(false);
		
		URL url = null;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Logger2.log("getUsingURLConnection(), MalformedURLException happens");
			return false;
		}
		
		HttpsURLConnection conn = null;
		try {
			Logger2.log("getUsingURLConnection(), call URL.openConnection()");
			conn = (HttpsURLConnection)url.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.log("getUsingURLConnection(), IOException happens");
			return false;
		}
		
		if (null != gvToken) {
			String AuthStr = "GoogleLogin auth=" + gvToken;
			conn.setRequestProperty("Authorization", AuthStr);
		}
		conn.setRequestProperty("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13");
		conn.setRequestProperty("Accept-Encoding", "gzip");
		// With redirects off, a 3xx answer falls in the 200–399 branch below, and its own body is
		// handed to the handler.
		conn.setInstanceFollowRedirects(false);
		
		conn.setConnectTimeout(timeOut);
		conn.setReadTimeout(timeOut);

		InputStream lInStream = null;
		try {
			Logger2.log("getUsingURLConnection(), call HttpsURLConnection.connect()");
			try {
				// Any exception from connect, not only an IOException, returns false; the finally
				// block still disconnects.
				conn.connect();
			} catch (Exception e) {
				Logger2.log("getUsingURLConnection(), exception happens when connect");
				return false;
			}
			
			int ResponseCode = conn.getResponseCode();
			Logger2.log("getUsingURLConnection(), response code = " + ResponseCode);
			
			// A missing or unparsable Date header yields the default 0, which leaves the stored
			// offset unchanged.
			long serverDate =  conn.getHeaderFieldDate("Date", 0);
			Logger2.log("getUsingURLConnection(), SERVER DATE = " + serverDate);
			
			// remember the offset between the local clock and the server's
			if(serverDate>0)
				lastServerTimeOffset = System.currentTimeMillis() - serverDate;
			
			// Statuses 200–399 read the normal stream and any other status reads the error stream,
			// which can be null. For example, a 404 with a gzip error body still feeds its lines
			// to the handler.
			if (ResponseCode >= 200 && ResponseCode < 400)
				lInStream = conn.getInputStream();
			else
				lInStream = conn.getErrorStream();
			
			if (null == lInStream)
			{
				Logger2.log("getUsingURLConnection(), url = " + urlString + " : " + conn.getResponseMessage() + "(" + ResponseCode + ") : InputStream was null : exiting.");
				return false;
			}
			else
			{
				BufferedReader	reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(lInStream)), 256 * 1024);

				// Same per-fetch slot as on the HttpClient path, shared across the lines of this
				// response only.
				final Object[] owner = new Object[1];
				
				String	readLine = null;
				while (true)
				{
					readLine = reader.readLine();
					if (null == readLine) break;
					if (dealer.accept(readLine, owner))
					{
						break;
					}
				}
				
				reader.close();
				// Returns true whatever the status or the handler's answers, as long as a stream
				// was present and reading didn't throw; the HttpClient path, unlike this one,
				// requires status 200.
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logger2.log("getUsingURLConnection(), IOException happens");
		} finally {
			// Runs on every path once openConnection has succeeded, including the early return
			// after a failed connect.
			conn.disconnect();
		}
		
		return false;
	}
}
