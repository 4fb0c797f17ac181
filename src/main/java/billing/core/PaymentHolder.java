/*
 * Plain holder grouping a database manager, a widget bridge and a status poller, with no behaviour
 * of its own.
 */
package billing.core;

import mp.billing.BillingStatusPoller;
import mp.billing.DatabaseManager;

class PaymentHolder {
	DatabaseManager dbHelper;
	WidgetBridge widget;
	BillingStatusPoller bundleLoader;
}
