/*
 * Parses a payment response XML. What it finds is pushed into the ServiceInfo and Message2 passed
 * to the constructor, and the rest is kept for the getters. parse creates a pull parser, and
 * readDocument hands a payment element to readPayment, whose loop routes action, text, error and
 * events tags. Actions are built by ActionFactory through readAction, and event triggers through
 * readEvents and readEvent. The getters are meaningful only after parse and return null for
 * anything the response did not contain.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import billing.core.ActionFactory;
import billing.core.Message2;
import billing.core.PaymentMethod;
import billing.core.ServiceInfo;

public class PaymentResponseParser {
	private ServiceInfo service;
	private String code = null;
	private PaymentMethod creditCardAction = null;
	private String text = null;
	private String errorText = null;
	private Message2 result;
	private Context context;
	
	public PaymentResponseParser(Context context, ServiceInfo service,
			Message2 result) {
		super();
		this.context = context;
		this.service = service;
		this.result = result;
	}
	
	/**
	 * Maps an outcome string case-insensitively: ok gives CONFIRMED, failed gives BILLFAIL, and
	 * null or anything else gives NOTCONFIRMED.
	 */
	public static String toConfirmationStatus(String afterpayStatus) {
		if (afterpayStatus == null)
			return "NOTCONFIRMED";
		else if (afterpayStatus.equalsIgnoreCase("ok"))
			return "CONFIRMED";
		else if (afterpayStatus.equalsIgnoreCase("failed"))
			return "BILLFAIL";
		else
			return "NOTCONFIRMED";
	}
	
	private void readDocument(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("payment"))
					readPayment(parser);
			}		
			eventType = parser.next();
		}
	}
	
	private void readPayment(XmlPullParser parser) throws IOException, XmlPullParserException {
		String mStatus = parser.getAttributeValue(null, "status");
		// The status is applied to the message only when final is true. A missing final attribute
		// counts as false and leaves the message untouched.
		boolean mDone = XmlUtils.getBooleanAttribute(parser, "final", false);
		code = parser.getAttributeValue(null, "code");
		if (mDone) result.updateStatus(toConfirmationStatus(mStatus));
		
		int eventType = parser.getEventType();
		// This loop ends only at END_DOCUMENT, not at the payment end tag, so every later start
		// tag in the document is examined here.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("action")) {
					PaymentMethod action = readAction(parser);
					if (action != null) {
						// ActionHolder is tested before the name, so such an action is kept as the
						// credit card action even if it is named cancel. A later one replaces an
						// earlier one.
						if (action instanceof ActionHolder) {
							Logger2.debug("Added credit card action");
							creditCardAction = action; 
						} else if ("cancel".equalsIgnoreCase(action.getName())){
							Logger2.debug("Added cancel action");
							service.setCancelAction(action);
						} else {
							Logger2.debug("Adding to service");
							service.addDcbAction(action);
						}
					}
				} else if (parser.getName().equalsIgnoreCase("text")) {
					text = parser.nextText();
				} else if (parser.getName().equalsIgnoreCase("error")) {
					// Only the error element's text attribute is kept, not its body.
					errorText = parser.getAttributeValue(null, "text");
				} else if (parser.getName().equalsIgnoreCase("events")) {
					readEvents(parser);
				}
			}
			eventType = parser.next();
		}
	}
	
	private PaymentMethod readAction(XmlPullParser parser) {
		// Returns null when the factory yields no action, and both callers then skip it.
		PaymentMethod action = ActionFactory.createFromXml(context, service, parser);
		if (action != null) Logger2.debug("Action: " + action.getName());
		return action;
	}

	private void readEvents(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("event")) {
					readEvent(parser);
				}
			}
			eventType = parser.next();
		}		
	}
	
	private void readEvent(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		// The trigger is built from the event element before its children are read. It is
		// registered after the loop even when no action was added.
		Trigger e = ActionFactory.parsePattern(parser);
		while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("action")) {
					PaymentMethod action = readAction(parser);
					if (action != null) e.addAction(action);
				}
			}
			eventType = parser.next();
		}
		
		service.addTrigger(e);
	}
	
	public String getCode() {
		return code;
	}
	
	public void parse(InputStream stream) throws IOException {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(stream, null);
			readDocument(parser);
		} catch (Exception e) {
			// An IOException passes through unchanged. Any other failure, such as malformed XML,
			// becomes a ServiceException with code -5 and the original message.
			if (e instanceof IOException) {
				throw (IOException)e;
			} else {
				throw new ServiceException(false, -5, "reason: " + e.getMessage());
			}
		}
	}

	public PaymentMethod getCreditCardAction() {
		return creditCardAction;
	}

	public String getText() {
		return text;
	}

	public String getErrorText() {
		return errorText;
	}
	
}
