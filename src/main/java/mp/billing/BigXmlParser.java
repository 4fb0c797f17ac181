/*
 * Turns one service XML stream into a ServiceInfo for this device's network. parse walks to each
 * service element and hands it to readService. readService reads the service attributes and
 * collects the localized texts and prices. It drops operator blocks for other networks with
 * skipTree and passes action elements to ActionFactory. readPrice fills one ServiceConfig per
 * price element. The constructor's service id and app secret seed the ServiceInfo, and the MccMnc
 * decides which operator prices count.
 */
package mp.billing;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import billing.core.ActionFactory;
import billing.core.PaymentMethod;
import billing.core.ServiceConfig;
import billing.core.ServiceInfo;

/**
 * Reads a service XML (the bundle's xml/&lt;id&gt;.xml, the stored copy, or the offline one):
 * <pre>
 * &lt;service id name mode timeout vat enabled skip_payment_dialog virtual_credits&gt;
 *   &lt;legal|info|pending lang="en|local"&gt;text&lt;/...&gt;
 *   &lt;confirmation_html/&gt; &lt;confirmation_text/&gt; &lt;footer/&gt; &lt;alternative_flow/&gt;
 *   &lt;price .../&gt;                      prices for every operator
 *   &lt;operator mcc mnc&gt;&lt;price .../&gt;&lt;/operator&gt;   prices for one operator (mnc may be absent)
 *   &lt;action type=...&gt;...&lt;/action&gt;        server-driven steps (ActionFactory)
 * &lt;/service&gt;
 * &lt;price amount currency pricecode description sender shortcode keyword auto_confirm
 *        confirm_pattern failed_pattern credit_name credit_amount template url scalable&gt;
 *   &lt;optin keyword shortcode mt_pattern mo_pattern optional/&gt;
 * &lt;/price&gt;
 * </pre>
 * Prices go into ServiceConfig through the setters its readers use (MessageBuilder.fromResponse):
 * amount in serviceId, currency in price, pricecode in currency, credit name in confirmPattern,
 * the SMS confirm pattern in type, the failed pattern in optinPattern, the opt-in keyword,
 * shortcode, MT and MO patterns in optinText, failedPattern, confirmText and errorText.
 */
public class BigXmlParser {

    private final Context context;
    private final String serviceId;
    private final String appSecret;
    /**
     * The device network. Only operator elements whose codes match it add their prices.
     */
    private final MccMnc mccMnc;

    public BigXmlParser(Context context, String serviceId, String appSecret, MccMnc mccMnc) {
        this.context = context;
        this.serviceId = serviceId;
        this.appSecret = appSecret;
        this.mccMnc = mccMnc;
    }

    /** Throws ServiceException 7 when the XML has no price for this device's operator. */
    public ServiceInfo parse(InputStream in) throws IOException {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            // A null encoding lets the pull parser detect the encoding from the stream itself.
            parser.setInput(in, null);
            ServiceInfo service = null;
            int type = parser.getEventType();
            while (type != XmlPullParser.END_DOCUMENT) {
                // Each service element replaces the previous result, so when there are several,
                // only the last one read is returned.
                if (type == XmlPullParser.START_TAG && "service".equalsIgnoreCase(parser.getName())) {
                    service = readService(parser);
                }
                type = parser.next();
            }
            if (service == null) {
                throw new ServiceException(true, -2, "No service in XML", true);
            }
            // Payment mode 3 passes with no prices. Any other mode with no price left after
            // operator filtering fails with code 7.
            if (service.getPriceCount() == 0 && service.getPaymentMode() != 3) {
                throw new ServiceException(true, 7, "Service has no price for network " + mccMnc.getMcc() + "/" + mccMnc.getMnc());
            }
            return service;
        } catch (XmlPullParserException e) {
            throw new ServiceException(true, -2, "Service XML not valid: " + e.getMessage(), true);
        }
    }

    private ServiceInfo readService(XmlPullParser parser) throws IOException, XmlPullParserException {
        String id = parser.getAttributeValue(null, "id");
        // An empty or missing id attribute falls back to the id given to the constructor.
        ServiceInfo service = new ServiceInfo(TextUtils.isEmpty(id) ? serviceId : id,
                parser.getAttributeValue(null, "name"), appSecret);
        // Defaults when the attributes are absent: mode 0, timeout 60, enabled true,
        // skip_payment_dialog false, virtual_credits false.
        service.setPaymentMode(XmlUtils.getIntAttribute(parser, "mode", 0));
        service.setTimeout(XmlUtils.getIntAttribute(parser, "timeout", 60));
        service.setVat(parser.getAttributeValue(null, "vat"));
        service.setEnabled(XmlUtils.getBooleanAttribute(parser, "enabled", true));
        service.setSkipPaymentDialog(XmlUtils.getBooleanAttribute(parser, "skip_payment_dialog", false));
        service.setVirtualCreditSales(XmlUtils.getBooleanAttribute(parser, "virtual_credits", false));
        // Index 0 holds the local text and index 1 the English one. They are only stored on the
        // service after the loop ends.
        String[] legal = new String[2];
        String[] info = new String[2];
        String[] pending = new String[2];
        String confirmationHtml = null;
        String confirmationText = null;
        int type = parser.next();
        // The loop stops at this service's own closing tag, since closing tags of children do not
        // match "service". A document that ends early stops it at END_DOCUMENT.
        while (type != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.END_TAG && "service".equalsIgnoreCase(parser.getName()))) {
            if (type == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if ("legal".equalsIgnoreCase(tag)) {
                    readLocalized(parser, legal);
                } else if ("info".equalsIgnoreCase(tag)) {
                    readLocalized(parser, info);
                } else if ("pending".equalsIgnoreCase(tag)) {
                    readLocalized(parser, pending);
                } else if ("confirmation_html".equalsIgnoreCase(tag)) {
                    // nextText leaves the parser on this element's end tag, so the loop's next()
                    // moves on past it.
                    confirmationHtml = parser.nextText();
                } else if ("confirmation_text".equalsIgnoreCase(tag)) {
                    confirmationText = parser.nextText();
                } else if ("footer".equalsIgnoreCase(tag)) {
                    service.setFooter(parser.nextText());
                } else if ("alternative_flow".equalsIgnoreCase(tag)) {
                    service.setAlternativeFlow(parser.nextText());
                } else if ("price".equalsIgnoreCase(tag)) {
                    // Prices at service level apply to every network and are added in document
                    // order.
                    service.addPrice(readPrice(parser));
                } else if ("operator".equalsIgnoreCase(tag)) {
                    String mcc = parser.getAttributeValue(null, "mcc");
                    String mnc = parser.getAttributeValue(null, "mnc");
                    // A matching operator element is left open, so the loop reads its price
                    // children just like service-level ones. With no mnc attribute, only the mcc
                    // must match. Example: on device 310/260, mcc=310 mnc=260 and mcc=310 alone
                    // are kept, while mcc=310 mnc=410 is skipped.
                    if (!matches(mcc, mccMnc.getMcc()) || (mnc != null && !matches(mnc, mccMnc.getMnc()))) {
                        skipTree(parser);
                    }
                } else if ("action".equalsIgnoreCase(tag)) {
                    PaymentMethod action = ActionFactory.createFromXml(context, service, parser);
                    // Actions the factory does not build come back as null and are dropped.
                    if (action != null) {
                        service.addDcbAction(action);
                    }
                }
            }
            type = parser.next();
        }
        // A text given twice keeps its last value. A language that never appears stays null.
        service.setLegal(legal[0], legal[1]);
        service.setInfo(info[0], info[1]);
        service.setPending(pending[0], pending[1]);
        service.setConfirmation(confirmationHtml, confirmationText);
        return service;
    }

    /** Skips the current element with all its children. */
    private static void skipTree(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Depth starts at 1 because the parser sits on the element's start tag. For an operator
        // holding one price: the price start tag makes 2, the price end makes 1, the operator end
        // makes 0, leaving the parser on the operator's end tag.
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            // A document that ends early stops the skip instead of looping.
            if (type == XmlPullParser.END_DOCUMENT) {
                return;
            }
            if (type == XmlPullParser.START_TAG) {
                depth++;
            } else if (type == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    private static boolean matches(String code, String deviceCode) {
        try {
            // Codes compare as numbers, so "01" matches "1", and whitespace around the XML code is
            // trimmed. A non-numeric code on either side counts as no match.
            return Integer.parseInt(code.trim()) == Integer.parseInt(deviceCode);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** [0] local text, [1] English text. */
    private static void readLocalized(XmlPullParser parser, String[] texts) throws IOException, XmlPullParserException {
        // Any lang other than en, including a missing one, is stored as the local text.
        boolean english = "en".equalsIgnoreCase(parser.getAttributeValue(null, "lang"));
        texts[english ? 1 : 0] = parser.nextText();
    }

    private static ServiceConfig readPrice(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Absent string attributes stay null. The flags default to auto_confirm false and scalable
        // true.
        ServiceConfig price = new ServiceConfig();
        price.setServiceId(parser.getAttributeValue(null, "amount"));
        price.setPrice(parser.getAttributeValue(null, "currency"));
        price.setCurrency(parser.getAttributeValue(null, "pricecode"));
        price.setDescription(parser.getAttributeValue(null, "description"));
        price.setSender(parser.getAttributeValue(null, "sender"));
        price.setReceiver(parser.getAttributeValue(null, "shortcode"));
        price.setKeyword(parser.getAttributeValue(null, "keyword"));
        price.setAutoConfirm(XmlUtils.getBooleanAttribute(parser, "auto_confirm", false));
        price.setType(parser.getAttributeValue(null, "confirm_pattern"));
        price.setOptinPattern(parser.getAttributeValue(null, "failed_pattern"));
        price.setConfirmPattern(parser.getAttributeValue(null, "credit_name"));
        price.setAmountText(parser.getAttributeValue(null, "credit_amount"));
        price.setTemplate(parser.getAttributeValue(null, "template"));
        price.setUrl(parser.getAttributeValue(null, "url"));
        price.setScalable(XmlUtils.getBooleanAttribute(parser, "scalable", true));
        // The loop ends at the first END_TAG it meets. That is the price's own tag only if each
        // child is consumed up to its end by the skip call below. A self-closing price ends the
        // loop at once.
        int type = parser.next();
        while (type != XmlPullParser.END_DOCUMENT && type != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                if ("optin".equalsIgnoreCase(parser.getName())) {
                    // Only the optin child is read. Its optional attribute sets confirmRequired,
                    // false when absent. Other children are skipped.
                    price.setOptinText(parser.getAttributeValue(null, "keyword"));
                    price.setFailedPattern(parser.getAttributeValue(null, "shortcode"));
                    price.setConfirmText(parser.getAttributeValue(null, "mt_pattern"));
                    price.setErrorText(parser.getAttributeValue(null, "mo_pattern"));
                    price.setConfirmRequired(XmlUtils.getBooleanAttribute(parser, "optional", false));
                }
                XmlUtils.skipElement(parser);
            }
            type = parser.next();
        }
        return price;
    }
}
