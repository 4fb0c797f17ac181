/*
 * Holds one service's settings and its lists of prices, direct-billing steps and triggers, and
 * moves them across a Bundle. toBundle writes each scalar under a fixed key and each list as a
 * count key plus indexed entries such as price_0, action_0 and trigger_0. The Bundle constructor
 * reads the same keys back; it rebuilds actions through ActionFactory and triggers through
 * Trigger's Bundle constructor, passing itself as their service. Any key added on one side must be
 * added on the other with the same name and default, or the value is lost on the round trip.
 */
package billing.core;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import mp.billing.Trigger;

/**
 * One billing service as the service XML describes it: its ids, payment mode, timeout, texts,
 * prices and the server-driven actions and triggers. Travels between the activity and MpService
 * as a Bundle (toBundle / the Bundle constructor).
 */
public class ServiceInfo {

    private String serviceId;
    private String name;
    private String appId;
    /**
     * One of the mode codes listed at getPaymentMode; written and read as an int under
     * payment_mode.
     */
    private int paymentMode;
    /**
     * Defaults to 60 seconds, matching the default the Bundle constructor uses when the key is
     * missing.
     */
    private int timeout = 60;
    private String vat;
    private boolean enabled;
    private boolean skipPaymentDialog;
    private boolean virtualCreditSales;
    private String localLegal;
    private String englishLegal;
    private String localInfo;
    private String englishInfo;
    private String localPending;
    private String englishPending;
    private String confirmationHtml;
    private String confirmationText;
    private String footer;
    private String alternativeFlow;

    private final List<ServiceConfig> prices = new ArrayList<ServiceConfig>();
    /**
     * Kept in the order added; DirectBillingProcessor runs the steps by this index.
     */
    private final List<PaymentMethod> dcbActions = new ArrayList<PaymentMethod>();
    private final List<Trigger> triggers = new ArrayList<Trigger>();
    /**
     * Optional; toBundle writes it, and the Bundle constructor rebuilds it, only when it is set.
     */
    private PaymentMethod cancelAction;

    /**
     * Only the ids are set; paymentMode starts at 0, timeout at 60, flags false, texts null and
     * the lists empty.
     */
    public ServiceInfo(String serviceId, String name, String appId) {
        this.serviceId = serviceId;
        this.name = name;
        this.appId = appId;
    }

    /** Rebuilds a service from {@link #toBundle()}. */
    public ServiceInfo(Context context, Bundle bundle) {
        serviceId = bundle.getString("service_id");
        name = bundle.getString("name");
        appId = bundle.getString("app_id");
        // A missing key reads as 0, the same as an unset field.
        paymentMode = bundle.getInt("payment_mode");
        timeout = bundle.getInt("timeout", 60);
        vat = bundle.getString("vat");
        // Missing boolean keys read as false.
        enabled = bundle.getBoolean("enabled");
        skipPaymentDialog = bundle.getBoolean("skip_payment_dialog");
        virtualCreditSales = bundle.getBoolean("virtual_credit_sales");
        localLegal = bundle.getString("local_legal");
        englishLegal = bundle.getString("english_legal");
        localInfo = bundle.getString("local_info");
        englishInfo = bundle.getString("english_info");
        localPending = bundle.getString("local_pending");
        englishPending = bundle.getString("english_pending");
        confirmationHtml = bundle.getString("confirmation_html");
        confirmationText = bundle.getString("confirmation_text");
        footer = bundle.getString("footer");
        alternativeFlow = bundle.getString("alternative_flow");
        // Counts that are absent read as 0, so a Bundle without lists yields empty lists; each
        // price comes back as the Serializable object toBundle stored.
        int count = bundle.getInt("price_count");
        for (int i = 0; i < count; i++) {
            prices.add((ServiceConfig) bundle.getSerializable("price_" + i));
        }
        count = bundle.getInt("action_count");
        for (int i = 0; i < count; i++) {
            // Each action is rebuilt from the extras Bundle its getExtras returned, in the same
            // order, with this service as its owner.
            dcbActions.add(ActionFactory.createFromBundle(context, this, bundle.getBundle("action_" + i)));
        }
        count = bundle.getInt("trigger_count");
        for (int i = 0; i < count; i++) {
            triggers.add(new Trigger(context, this, bundle.getBundle("trigger_" + i)));
        }
        // getBundle returns null for an absent key, which leaves cancelAction null.
        Bundle cancel = bundle.getBundle("cancel_action");
        if (cancel != null) {
            cancelAction = ActionFactory.createFromBundle(context, this, cancel);
        }
    }

    /**
     * Example: with two prices, one action and no triggers, the Bundle holds price_count 2,
     * price_0, price_1, action_count 1, action_0 and trigger_count 0, and no cancel_action key
     * when none is set.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("service_id", serviceId);
        bundle.putString("name", name);
        bundle.putString("app_id", appId);
        bundle.putInt("payment_mode", paymentMode);
        bundle.putInt("timeout", timeout);
        bundle.putString("vat", vat);
        bundle.putBoolean("enabled", enabled);
        bundle.putBoolean("skip_payment_dialog", skipPaymentDialog);
        bundle.putBoolean("virtual_credit_sales", virtualCreditSales);
        bundle.putString("local_legal", localLegal);
        bundle.putString("english_legal", englishLegal);
        bundle.putString("local_info", localInfo);
        bundle.putString("english_info", englishInfo);
        bundle.putString("local_pending", localPending);
        bundle.putString("english_pending", englishPending);
        bundle.putString("confirmation_html", confirmationHtml);
        bundle.putString("confirmation_text", confirmationText);
        bundle.putString("footer", footer);
        bundle.putString("alternative_flow", alternativeFlow);
        bundle.putInt("price_count", prices.size());
        for (int i = 0; i < prices.size(); i++) {
            bundle.putSerializable("price_" + i, prices.get(i));
        }
        bundle.putInt("action_count", dcbActions.size());
        for (int i = 0; i < dcbActions.size(); i++) {
            // Actions and triggers travel as their own extras Bundles, so only what their
            // getExtras writes survives.
            bundle.putBundle("action_" + i, dcbActions.get(i).getExtras());
        }
        bundle.putInt("trigger_count", triggers.size());
        for (int i = 0; i < triggers.size(); i++) {
            bundle.putBundle("trigger_" + i, triggers.get(i).getExtras());
        }
        if (cancelAction != null) {
            bundle.putBundle("cancel_action", cancelAction.getExtras());
        }
        return bundle;
    }

    /**
     * The index runs from 0 to getPriceCount() - 1; List.get throws IndexOutOfBoundsException
     * outside that range.
     */
    public ServiceConfig getPrice(int index) {
        return prices.get(index);
    }

    public int getPriceCount() {
        return prices.size();
    }

    public void addPrice(ServiceConfig price) {
        // Appended after the existing prices, so its index is the old getPriceCount().
        prices.add(price);
    }

    /** 0 premium SMS, 1 direct carrier billing, 3 web widget, 4 external (card) billing. */
    public int getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getName() {
        return name;
    }

    /** The in-app secret, which signs the requests of this service. */
    public String getAppId() {
        return appId;
    }

    /** Seconds a payment waits for its confirmation. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSkipPaymentDialog() {
        return skipPaymentDialog;
    }

    public void setSkipPaymentDialog(boolean skipPaymentDialog) {
        this.skipPaymentDialog = skipPaymentDialog;
    }

    public boolean isVirtualCreditSales() {
        return virtualCreditSales;
    }

    public void setVirtualCreditSales(boolean virtualCreditSales) {
        this.virtualCreditSales = virtualCreditSales;
    }

    public String getLocalLegal() {
        return localLegal;
    }

    public String getEnglishLegal() {
        return englishLegal;
    }

    /**
     * Sets both languages together; passing null clears one of them.
     */
    public void setLegal(String local, String english) {
        localLegal = local;
        englishLegal = english;
    }

    public String getLocalInfo() {
        return localInfo;
    }

    public String getEnglishInfo() {
        return englishInfo;
    }

    public void setInfo(String local, String english) {
        localInfo = local;
        englishInfo = english;
    }

    public String getLocalPending() {
        return localPending;
    }

    public String getEnglishPending() {
        return englishPending;
    }

    public void setPending(String local, String english) {
        localPending = local;
        englishPending = english;
    }

    public String getConfirmationHtml() {
        return confirmationHtml;
    }

    public String getConfirmationText() {
        return confirmationText;
    }

    public void setConfirmation(String html, String text) {
        confirmationHtml = html;
        confirmationText = text;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getAlternativeFlow() {
        return alternativeFlow;
    }

    public void setAlternativeFlow(String alternativeFlow) {
        this.alternativeFlow = alternativeFlow;
    }

    public void setCancelAction(PaymentMethod action) {
        cancelAction = action;
    }

    public PaymentMethod getCancelAction() {
        return cancelAction;
    }

    /**
     * Appends after any steps already added, which fixes the order the steps run in.
     */
    public void addDcbAction(PaymentMethod action) {
        dcbActions.add(action);
    }

    public List<PaymentMethod> getDcbActions() {
        // Returns the list itself, so changes made through it change this service and what
        // toBundle writes.
        return dcbActions;
    }

    public void addTrigger(Trigger trigger) {
        triggers.add(trigger);
    }

    public List<Trigger> getTriggers() {
        // Returns the list itself, as getDcbActions does.
        return triggers;
    }
}
