/*
 * An IOException that also carries a retryable flag, a numeric code and a showMessage flag.
 * HttpTask.execute reads only the retryable flag, and when it is true the retries stop at once.
 * getReason turns the code into fixed text; three codes return the detail message instead, and
 * unlisted codes give "unknown reason".
 */
package mp.billing;

import java.io.IOException;

public class ServiceException extends IOException {
	private boolean retryable;
	private int code;
	private boolean showMessage;

	public ServiceException(boolean retryable, int code, String detailMessage) {
		// showMessage defaults to true.
		this(retryable, code, detailMessage, true);
	}
	
	public ServiceException(boolean retryable, int code, String detailMessage, boolean showMessage) {
		super(detailMessage);
		this.retryable = retryable;
		this.code = code;
		this.showMessage = showMessage;
	}

	/**
	 * In HttpTask.execute a true value ends the retry loop instead of allowing another attempt.
	 */
	public boolean isRetryable() {
		return retryable;
	}
	
	public boolean isShowMessage() {
		return showMessage;
	}
	
	public int getCode() {
		return code;
	}
	
	/**
	 * For example, -2, which HttpTask throws when offline, gives "no data connection", while 9
	 * falls to "unknown reason".
	 */
	public String getReason() {
		String reason = null;
		switch (code) {
		case 1:
			reason = "server-side signature check failed";
			break;
		case 2:
			reason = "server-side lookup for service failed";
			break;
		case 3:
			reason = "service inactive";
			break;
		case 4:
			reason = "XML not available from the server";
			break;
		case 5:
			reason = "country not supported";
			break;
		case 6:
			reason = "mcc not found";
			break;
		case 7:
			reason = "mnc not found";
			break;
		case 8:
			reason = "server error";
			break;
		case -7:
			reason = "mcc/mnc detection failed";
			break;
		case 11:
			reason = "request was missing some parameters";
			break;
		case -6:
			reason = "the xml has an unsupported version";
			break;
		case -5:
			reason = "parsed xml is not valid fortumo xml";
			break;
		case -4:
			reason = "parsed service from xml is not valid";
			break;
		case -3:
			reason = "service id does not match the requested serviceid";
			break;
		case -2:
			reason = "no data connection";
			break;
		case -9:
			// Codes -9, -74 and 21 return the detail message given to the constructor, which may
			// be null.
			reason = getMessage();
			break;
		case -74:
			reason = getMessage();
			break;
		case 21:
			reason = getMessage();
			break;
		case 71:
			reason = "no message data";
			break;
		case 72:
			reason = "no message data for mnc";
			break;
		case 31:
			reason = "country is archived";
			break;
		case 32:
			reason = "countries are archived";
			break;
		case 51:
			reason = "countries not supported";
			break;
		default:
			reason = "unknown reason";
		}
		return reason;
	}
}
