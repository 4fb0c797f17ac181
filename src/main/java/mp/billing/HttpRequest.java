/*
 * Holds the settings for one HTTP call, which HttpTask.execute reads field by field. The shorter
 * constructors pass everything to the six-argument one and fill the gaps with defaults: no params,
 * 3 attempts, a 5000 ms timeout, a 2000 ms retry delay and GET.
 */
package mp.billing;

import java.util.Map;

public class HttpRequest {
	protected String url;
	/**
	 * Keys and values are read as Strings by HttpTask; a null or empty map sends no parameters.
	 */
	protected Map params;
	/**
	 * Caps the total number of attempts, not extra retries, so 0 or 1 both mean a single request.
	 */
	protected int maxRetries;
	/**
	 * Used as both the connect timeout and the socket read timeout.
	 */
	protected int timeoutMs;
	protected int retryDelayMs;
	protected String method;
	
	public HttpRequest(String url) {
		this(url, null, 3, 5000, 2000, "GET");
	}
	
	public HttpRequest(String url, int maxRetries, int timeoutMs) {
		this(url, null, maxRetries, timeoutMs, 2000, "GET");
	}
	
	public HttpRequest(String url, Map params, int maxRetries, int timeoutMs, int retryDelayMs) {
		this(url, params, maxRetries, timeoutMs, retryDelayMs, "GET");
	}

	public HttpRequest(String url, Map params, int maxRetries, int timeoutMs, int retryDelayMs, String method) {
		this.url = url;
		this.params = params;
		this.maxRetries = maxRetries;
		this.timeoutMs = timeoutMs;
		this.retryDelayMs = retryDelayMs;
		this.method = method;
	}
}
