package mp;

import android.content.Intent;

/**
 * The outcome of one payment as MpActivity returns it: billing status (0 not paid or canceled,
 * 1 pending, 2 paid, 3 failed, 4 use another payment method), product and service.
 */
public class h {

    final int billingStatus;
    final String productName;
    final String serviceId;

    h(Intent data) {
        billingStatus = data != null ? data.getIntExtra("com.fortumo.android.result.BILLINGSTATUS", 0) : 0;
        productName = data != null ? data.getStringExtra("com.fortumo.android.result.PRODUCT_NAME") : null;
        serviceId = data != null ? data.getStringExtra("com.fortumo.android.result.SERVICE_ID") : null;
    }

    @Override
    public String toString() {
        return "billingStatus=" + billingStatus + ", productName=" + productName + ", serviceId=" + serviceId;
    }
}
