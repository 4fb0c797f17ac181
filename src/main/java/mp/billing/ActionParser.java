package mp.billing;

import billing.core.PaymentMethod;

/** A payment step read from an XML action element that shows a form instead of sending a request. */
public interface ActionParser extends PaymentMethod {
}
