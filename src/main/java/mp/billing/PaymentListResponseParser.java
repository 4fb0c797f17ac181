/*
 * Parses an XML payment list response and, if it holds a CONFIRMED payment for the product name
 * given at construction, turns that payment into a Message2. parse builds a pull parser and walks
 * down through readDocument, readPaymentListResponse and readPaymentEntries; the inner two loops
 * stop at the first end tag they reach. Unknown tags are logged and skipped. A matching payment
 * sets the shared result field, which parse returns and which stays null when nothing matched.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import billing.core.Message2;
import billing.core.MessageBuilder;

public class PaymentListResponseParser {
	/**
	 * Set only by readPaymentEntries on a match, and a later match overwrites it.
	 */
	private Message2 result;
	private String serviceId;
	private String userId;
	private String productName;
	private String description;
	
	public PaymentListResponseParser(String serviceId, String userId, String productName,
			String description) {
		super();
		this.serviceId = serviceId;
		this.userId = userId;
		this.productName = productName;
		this.description = description;
	}
	
	private void readDocument(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Only a payments_list_response element is descended into; any other top-level
				// element goes to reportUnexpectedTag.
				if (parser.getName().equalsIgnoreCase("payments_list_response")) {
					readPaymentListResponse(parser);
				} else {
					reportUnexpectedTag(parser, "readDocument");
				}
			}
			eventType = parser.next();
		}
	}
	
	private static void reportUnexpectedTag(XmlPullParser parser, String where) throws IOException, XmlPullParserException {
		DebugLog.error("Unexpected tag " + parser.getName() + " at " + where); 
		DebugLog.error(parser.getPositionDescription());
		skipElement(parser);
	}
	
	private void readPaymentListResponse(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("status")) {
					readStatus(parser);
				} else if (parser.getName().equalsIgnoreCase("payments")) {
					readPayments(parser);
				} else {
					reportUnexpectedTag(parser, "readPaymentListResponse");
				}
			}
			eventType = parser.next();
		}
	}
	
	private void readStatus(XmlPullParser parser) throws IOException, XmlPullParserException {
		// nextText leaves the parser on the status end tag, so the caller's next() resumes after
		// it. A status other than OK is only logged, and parsing goes on.
		String status = parser.nextText();
		if (!status.equals("OK")) {
			Logger2.debug("Unexpected payment list response status: " + status);
		}
	}
	
	private void readPayments(XmlPullParser parser) throws IOException, XmlPullParserException {
		readPaymentEntries(parser);
	}
	
	private void readPaymentEntries(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equalsIgnoreCase("payment")) {
					String pn = parser.getAttributeValue(null, "product_name");
					String status = parser.getAttributeValue(null, "status");
					
					// Both checks are exact and case-sensitive, and productName must be non-null
					// because equals is called on it.
					if (productName.equals(pn) && "CONFIRMED".equals(status)) {
						String ref = parser.getAttributeValue(null, "payment_code");
						// Only the part before the first 'a' is parsed, so "123a45" gives 123. A
						// missing or non-numeric code throws, and parse turns that into a
						// ServiceException with code -5.
						long paymentCode = Long.valueOf(ref.split("a")[0]);
						
						MessageBuilder mb = new MessageBuilder(serviceId, userId, paymentCode);
						mb.withProduct(productName, 1);
						mb.withUserId(description);

						result = mb.getMessage();
						result.updateStatus(status);
						skipElement(parser);
					}
				} else {
					reportUnexpectedTag(parser, "readPayment");
				}
			}
			eventType = parser.next();
		}
	}
	
	/**
	 * Advances to the first END_TAG or END_DOCUMENT after the current start tag. For an element
	 * with no child elements this is its own end tag, and the caller's next() then moves past it.
	 */
	private static void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_DOCUMENT && eventType != XmlPullParser.END_TAG) {
			eventType = parser.next();
		}
	}
	
	public Message2 parse(InputStream stream) throws ServiceException {
		XmlPullParser parser;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(stream, null);
			readDocument(parser);
		} catch (ServiceException se) {
			throw se;
		} catch (Exception e) {
			Logger2.warn("Exception while parsing PaymentListResponseXML", e);
			if (e instanceof IOException) {
				Logger2.warn("IO exception:", e);
				// rethrowUnchecked throws the IOException itself, so this throw is never reached;
				// it only lets the compiler see that the branch ends. Parse failures other than
				// IOException go to the else branch and become a ServiceException with code -5.
				throw PaymentListResponseParser.<RuntimeException>rethrowUnchecked(e);
			} else {
				throw new ServiceException(false, -5, "reason: " + e.getMessage());
			}
		}
		
		return result;
	}

	// Lets a checked exception pass through a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable object is thrown
		// unchanged.
		throw (T) thrown;
	}
}
