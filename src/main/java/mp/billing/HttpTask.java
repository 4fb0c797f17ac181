/*
 * Sends one HTTP GET or form-encoded POST through an Apache HttpClient, retries failed attempts,
 * and passes each response to onResponse, which subclasses override to parse it. execute runs on
 * the calling thread. executeAsync starts an HttpThread that calls execute and posts the result
 * back to the main looper for onResult. The volatile request and cancelled fields let cancel,
 * called from another thread, stop the attempt in flight. One instance owns one client, and
 * execute rewrites that client's timeouts on each call.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Executes HTTP requests with retries; subclasses handle the response.
 */
public abstract class HttpTask {
	/**
	 * When non-null, it is sent as the User-Agent header on every request from every task.
	 */
	public static String userAgent;

	private HttpClient client;
	protected Context context;
	private volatile HttpRequestBase request;
	private volatile boolean cancelled;

	public HttpTask(Context context) {
		// Turns stale-connection checking off, sets an 8 KB socket buffer and follows redirects.
		BasicHttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpClientParams.setRedirecting(params, true);

		this.client = new DefaultHttpClient(params);
		this.context = context;
	}
	
	public static Uri.Builder buildUri(String uri) {
		return Uri.parse(uri).buildUpon();
	}

	/**
	 * Copies until end of stream and leaves both streams open for the caller to close.
	 */
	protected static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[4096];
		int count = -1;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Joins the parts in order with no separator before signing, so "a","bc" and "ab","c" give the
	 * same signature.
	 */
	protected final String joinParts(String... parts) {
		StringBuilder builder = new StringBuilder();
		for (String part : parts) {
			builder.append(part);
		}
		return SignatureUtil.sign(builder.toString());
	}

	/**
	 * Returns a result with status and content once a response arrives and onResponse returns
	 * normally; otherwise it returns a result holding the last IOException. The return value is
	 * never null.
	 */
	protected HttpResult execute(HttpRequest httpRequest) {
		int retry;
		boolean isPost = httpRequest.method != null
				&& httpRequest.method.equals("POST");
		// These timeouts are set on the client's shared params, so they stay in force until the
		// next call sets them again.
		HttpConnectionParams.setConnectionTimeout(client.getParams(),
				httpRequest.timeoutMs);
		HttpConnectionParams.setSoTimeout(client.getParams(),
				httpRequest.timeoutMs);

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network state is read once here, so every retry checks this same snapshot.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		retry = 0;
		// Clears any earlier cancel, so only a cancel that comes during this call stops it.
		cancelled = false;
		HttpResult httpResult = null;
		while (true) {
			// A fresh request object is built on every attempt because the previous one was
			// aborted.
			if (isPost) {
				HttpPost request = new HttpPost(httpRequest.url);
				if (httpRequest.params != null && httpRequest.params.size() > 0) {
					List<BasicNameValuePair> values = new ArrayList<BasicNameValuePair>(
							httpRequest.params.size());
					Iterator<Map.Entry<String, String>> paramsIterator = httpRequest.params
							.entrySet().iterator();
					String key;
					String value;
					Map.Entry<String, String> pairs;
					while (paramsIterator.hasNext()) {
						pairs = paramsIterator.next();
						key = pairs.getKey();
						value = pairs.getValue();
						values.add(new BasicNameValuePair(key, value));
					}
					try {
						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
								values, "UTF-8");
						// This builder only feeds the debug log, which shows the pairs as
						// name=value joined by '&'.
						StringBuilder builder = new StringBuilder();
						request.setEntity(entity);
						Iterator<BasicNameValuePair> valuesIter = values
								.iterator();
						BasicNameValuePair value1;
						String prefix = "";
						while (valuesIter.hasNext()) {
							value1 = valuesIter.next();
							builder.append(prefix);
							builder.append(value1.toString());
							prefix = "&";
						}
						Logger2.debug(builder.toString());
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, the POST goes out with no body.
						DebugLog.error("UTF8 is not supported for some reason.");
					}
				}
				this.request = request;
			} else {
				// GET
				if (httpRequest.params != null && httpRequest.params.size() > 0) {
					// Uri.Builder encodes each pair and adds it to any query the URL already has.
					Uri.Builder uriBuilder = Uri.parse(httpRequest.url)
							.buildUpon();
					Iterator<Map.Entry<String, String>> paramIter = httpRequest.params
							.entrySet().iterator();
					String key;
					String value;
					Map.Entry<String, String> pair;
					while (paramIter.hasNext()) {
						pair = paramIter.next();
						key = pair.getKey();
						value = pair.getValue();
						uriBuilder.appendQueryParameter(key, value);
					}
					this.request = new HttpGet(URI.create(uriBuilder.build()
							.toString()));
				} else {
					this.request = new HttpGet(httpRequest.url);
				}
			}

			if (userAgent != null) {
				this.request.setHeader("User-Agent", userAgent);
			}
			// Asks for a gzip body, which is unwrapped below when the server says it used gzip.
			this.request.setHeader("Accept-Encoding", "gzip");
			HttpResponse response = null;
			try {
				// Thrown as an IOException so the catch handles it; since cancelled is set, no
				// retry follows.
				if (cancelled) {
					throw new IOException("Request cancelled");
				}
				// A null or DISCONNECTED network fails with code -2. Because the exception is
				// marked retryable, the catch below ends the loop at once instead of waiting.
				if (networkInfo == null || networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
					Logger2.warn("Request aborted, not connected to a network.");
					throw new ServiceException(true, -2,
							"current data connectivity is in disconnected state");
				}
				Logger2.debug("Firing "
						+ (isPost ? "POST" : "GET")
						+ " request to "+httpRequest.url);
				response = client.execute(this.request);
				HttpEntity httpEntity = response.getEntity();
				Header contentEncoding = null;
				if (httpEntity != null) {
					contentEncoding = httpEntity.getContentEncoding();
				}
				// Only the exact value "gzip" turns on decompression; the GZIP stream wraps the
				// entity stream.
				if (contentEncoding != null
						&& "gzip".equals(contentEncoding
								.getValue())) {
					final InputStream in = new GZIPInputStream(
							httpEntity.getContent());
					httpResult = new HttpResult(in, response.getStatusLine()
							.getStatusCode(), response.getAllHeaders());
				} else {
					// A response with no entity yields null content.
					httpResult = new HttpResult(httpEntity == null ? null
							: httpEntity.getContent(), response.getStatusLine()
							.getStatusCode(), response.getAllHeaders());
				}
				response.getAllHeaders();
				// onResponse runs on this thread. An IOException from it counts as a failed
				// attempt and goes through the retry logic, so the loop breaks only after it
				// returns normally.
				onResponse(httpResult);
				break;
			} catch (IOException e) {
				boolean retryable = false;
				if (e instanceof ServiceException) {
					ServiceException serviceException = (ServiceException) e;
					retryable = serviceException.isRetryable();
				}
				// Another attempt is made only while attempts remain, the exception is not
				// marked retryable and cancel has not been called. With maxRetries 3, attempts 0
				// and 1 can be followed by another, so at most three requests go out.
				if (retry < httpRequest.maxRetries - 1 && !retryable && !cancelled) {
					// The response is still null when the failure came before client.execute
					// returned; the empty catch absorbs that case. Otherwise the body is drained
					// and closed.
					try {
						response.getEntity().consumeContent();
						response.getEntity().getContent().close();
					} catch (Exception e1) {
					}
					this.request.abort();
					// wait before the next attempt
					try {
						// If the sleep is interrupted, the retry goes ahead anyway.
						Thread.sleep(httpRequest.retryDelayMs);
					} catch (InterruptedException e1) {
					}
					retry++;
				} else {
					// The final failure replaces any earlier result with one that holds this
					// exception.
					httpResult = new HttpResult(e);
					this.request.abort();
					break;
				}
			}

		}

		return httpResult;
	}

	/**
	 * By default any response, whatever its status, counts as success.
	 */
	protected void onResponse(HttpResult httpResult) throws IOException {

	}

	/**
	 * Performs the request on a background thread and delivers the result to
	 * onResult on the main thread.
	 */
	public void executeAsync(final HttpRequest httpRequest) {
		// A new thread is started on each call. The handler is bound to the main looper, so
		// onResult runs there whatever thread called this.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		HttpThread httpThread = new HttpThread(this, httpRequest, mainHandler);
		httpThread.start();
	}
	
	/**
	 * Reached only through executeAsync; a direct call to execute never invokes it.
	 */
	protected void onResult(HttpResult httpResult) {
		
	}

	/**
	 * Sets the flag before aborting, so the running execute sees it in its catch and does not
	 * retry.
	 */
	public void cancel() {
		cancelled = true;
		HttpRequestBase current = request;
		if (current != null) {
			current.abort();
		}
	}
}
