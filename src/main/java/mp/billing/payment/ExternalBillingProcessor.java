package mp.billing.payment;

import billing.core.DirectBillingProcessor;

/**
 * Pays by card through the external billing server (mode 4). The steps are the service's
 * server-driven actions as in direct carrier billing; the card forms come as their responses
 * (CCB_XML) rather than from the operator.
 */
public class ExternalBillingProcessor extends DirectBillingProcessor {
}
