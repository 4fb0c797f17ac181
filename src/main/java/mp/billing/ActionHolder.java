/*
 * Declares no members of its own, so implementing it only tags a PaymentMethod type, as
 * PredefinedAction does.
 */
package mp.billing;

import billing.core.PaymentMethod;

public interface ActionHolder extends PaymentMethod {}
