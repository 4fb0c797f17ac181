/*
 * Sends one HTTP request for a payment. Named parameters are registered as patterns, filled at
 * execute time from the message, service and device, optionally signed with a hash, and sent with
 * the stored URL and method. For response types 1 and 3 the reply is parsed, and its code, session
 * id, transaction id and follow-up action are kept for the getters. getExtras saves the action to
 * a Bundle, and the Bundle constructor rebuilds it. cancel reaches the underlying request only
 * while execute has it in flight.
 */
package billing.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import mp.SessionStats;
import mp.billing.DebugLog;
import mp.billing.DeviceInfo;
import mp.billing.Encoder;
import mp.billing.HttpRequest;
import mp.billing.HttpResult;
import com.tormerio.log.Logger2;
import mp.billing.PaymentResponseParser;
import mp.billing.ServiceException;

public class HttpAction extends mp.billing.HttpTask
        implements PaymentMethod {

    /**
     * Set just before the request is sent and cleared at the end of execute; volatile so a cancel
     * on another thread sees the change.
     */
    private volatile boolean running;
    /**
     * When true, execute adds a "sig" parameter computed over the filled params; set by a "sig"
     * pattern or by the Bundle.
     */
    private boolean signed;
    private String sessionId;
    private String transactionId;
    private PaymentMethod nextAction;

    private Context context2;
    private String url;
    private String name;
    private String method;
    private int responseType;

    /**
     * Maps a param name to its SmsPattern, ordered and looked up ignoring case, so "Device_ID" and
     * "device_id" share one entry; this order is also the order the signature is built in.
     */
    private TreeMap params;

    public HttpAction(final Context ctx,
                      final ServiceInfo service,
                      final String url,
                      final String method,
                      final String name,
                      final int responseType) {
        super(ctx);
        Logger2.debug("New httpAction[" + method + ", " + url + "]");
        this.signed = false;
        this.params = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        this.sessionId = null;
        this.transactionId = null;
        this.nextAction = null;
        this.url = url;
        this.method = method;
        this.context2 = ctx;
        this.name = name;
        this.responseType = responseType;
        // Response type 3 needs a device id and a payment code, so both are registered here and
        // filled by execute unless a value is set first.
        if(responseType == 3) {
            SmsPattern requiredParam = new SmsPattern("device_id", null, true, null);
            this.setPattern(requiredParam);
            requiredParam = new SmsPattern("payment_code", null, false, null);
            this.setPattern(requiredParam);
        }
    }

    public HttpAction(final Context ctx,
                      final ServiceInfo service,
                      final Bundle bundle) {
        // Reads the keys getExtras writes; a missing response type falls back to 1.
        this(ctx, service, bundle.getString("com.fortumo.android.bundle.URL"),
                bundle.getString("com.fortumo.android.bundle.METHOD"),
                bundle.getString("com.fortumo.android.bundle.NAME"),
                bundle.getInt("com.fortumo.android.bundle.RESPONSE_TYPE", 1));
        this.signed = bundle.getBoolean("com.fortumo.android.bundle.SIGNATURE", false);
        // Copied entry by entry into the case-insensitive map, which also folds together keys that
        // differ only in case.
        HashMap map = (HashMap)bundle.getSerializable("com.fortumo.android.bundle.PARAMS");
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            this.params.put(key, map.get(key));
        }
    }

    /**
     * Joins name=text of every non-empty param in map order with no separator, appends the app id
     * and hashes the whole; e.g. amount "5" and id "x" give "amount=5id=x" followed by the app id.
     */
    private String computeSignature(ServiceInfo service) {
        StringBuilder string = new StringBuilder();
        Set set = (Set) this.params.entrySet();
        Iterator iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            SmsPattern pattern = (SmsPattern) entry.getValue();
            if (!TextUtils.isEmpty(pattern.getText())) {
                string.append(pattern.getName()).append('=').append(pattern.getText());
            }
        }
        string.append(service.getAppId());
        String s = Encoder.hash(string.toString());
        Logger2.debug("hash: " + s);
        return s;
    }

    /**
     * Only fills params that are already registered and still empty, so a preset value wins and no
     * new param is created; the value is stored in the pattern itself, so it stays for later
     * calls.
     */
    private void setParamIfEmpty(String param, String value) {
        SmsPattern pattern = (SmsPattern) params.get(param);
        if (pattern != null && TextUtils.isEmpty(pattern.getText())) {
            pattern.setText(value);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void execute(ServiceInfo service, Message2 message, Map responseParams, ResultListener resultListener) throws ServiceException {
        Logger2.debug("HttpAction act()");
        // Defaults from the device, message and service are filled before the caller's
        // responseParams, so on a shared name the default wins.
        setParamIfEmpty("network_type",
                DeviceInfo.getNetworkType(context2));
        setParamIfEmpty("service_id",
                message.getServiceId());
        setParamIfEmpty("payment_code",
                message.getRequestId());
        setParamIfEmpty("price_code",
                message.getPricecode());
        setParamIfEmpty("product_name",
                message.getProduct());
        setParamIfEmpty("service_name",
                service.getName());
        setParamIfEmpty("user_id",
                message.getUserId());
        setParamIfEmpty("multiplier",
                String.format(Locale.ENGLISH,
                        "%.2f",
                        message.getPriceMultiplier()));
        setParamIfEmpty("channel_id",
                SessionStats.getApkSource(context2));
        setParamIfEmpty("device_id", DeviceInfo.getDeviceId(context2));
        setParamIfEmpty("price_amount", message.getPriceAmount());
        setParamIfEmpty("price_currency", message.getPriceCurrency());
        if (responseParams != null) {
           Iterator paramsIt = responseParams.entrySet().iterator();

           while(paramsIt.hasNext()) {
              Map.Entry pair = (Map.Entry)paramsIt.next();
              setParamIfEmpty((String)pair.getKey(), (String)pair.getValue());
           }
        }

        // The request map holds only non-empty values, in natural key order; empty params are left
        // out of the request.
        TreeMap map = new TreeMap();
        for (Object param : params.values()) {
           SmsPattern sms = (SmsPattern) param;
           String value = sms.getText();
           Logger2.debug("extra param: " + sms.getName() + " - value: " + sms.getText());
           if (!TextUtils.isEmpty(value)) {
              sms.setText(value);
              map.put(sms.getName(), value);
           } else if (sms.isOptional()) {
              Logger2.warn(
                    "Required param (" + sms.getName() + ") left empty.");
           }
        }
        // The signature must cover the params after filling, so it is computed here and not
        // earlier.
        if (signed) {
            String computedSig = computeSignature(service);
            map.put("sig", computedSig);
        }
        HttpRequest request = new HttpRequest(url,
                map, 1, 20000, 1, method);
        HttpResult result = null;
        // From here to the end of execute, cancel may interrupt the request.
        running = true;
        result = execute(request);
        Logger2.debug("response received, statusCode " + result.statusCode);
        String code=null;
        // Only types 1 and 3 read the body; for any other type the result is not checked and code
        // stays null.
        if (responseType==3 || responseType==1) {
            PaymentResponseParser parser = new PaymentResponseParser(context2, service, message);
            try {
                // An error stored by the request is rethrown so it goes through the same mapping
                // as parser errors below.
                if(result.error!=null){
                    throw result.error;
                }
                // Anything other than a 200 with a body, such as 404 or an empty reply, becomes a
                // ServiceException with code 8.
                if (result.statusCode == 200 && result.content != null) {
                    parser.parse(result.content);
                    code = parser.getCode();
                    nextAction = parser.getCreditCardAction();
                    sessionId = parser.getErrorText();
                    transactionId = parser.getText();
                } else {
                    DebugLog.error("Server didn't return code 200 OK.");
                    throw new ServiceException(true, 8, "Server didn't return code 200 OK");
                }
            } catch (ServiceException e) {
                throw e;
            } catch (IOException e) {
                Logger2.debug("Unknown io exception while parsing RESPONSE_" + (responseType==1?"DCB":"CCB") + "_XML",e);
                throw new ServiceException(true, 8, "Timeout");
            }
        }

        // In payment mode 4 the server's code replaces the message's request id, which later feeds
        // payment_code and the Message2 hashes.
        if (!TextUtils.isEmpty(code) && service.getPaymentMode() == 4) {
            message.setRequestId(code);
        }
        running = false;
    }

    @Override
    public final void setPattern(SmsPattern pattern) {
        Logger2.debug("trying to add param " + pattern.getName() + " = " + pattern.getText());
        // A "sig" pattern is not stored as a param; it only switches signing on, and its text is
        // ignored.
        if ("sig".equalsIgnoreCase(pattern.getName())) {
            Logger2.debug("For this action should be computed signature.");
            signed = true;
        } else {
            Logger2.debug("Added param " + pattern.getName() + " = " + pattern.getText());
            params.put(pattern.getName(), pattern);
        }
    }

    /**
     * Writes the same keys the Bundle constructor reads, with the params copied into a HashMap;
     * TYPE is extra and is not read back there.
     */
    @Override
    public Bundle getExtras() {
        HashMap hashmap;
        Bundle bundle;
        bundle = new Bundle();
        Iterator iterator;

        bundle.putString("com.fortumo.android.bundle.URL", url);
        bundle.putString("com.fortumo.android.bundle.METHOD", method);
        bundle.putString("com.fortumo.android.bundle.NAME", name);
        bundle.putString("com.fortumo.android.bundle.TYPE", "http_request");
        bundle.putInt("com.fortumo.android.bundle.RESPONSE_TYPE", responseType);
        bundle.putBoolean("com.fortumo.android.bundle.SIGNATURE", signed);
        hashmap = new HashMap(params.size());
        iterator = params.keySet().iterator();

        Object obj;
        while(iterator.hasNext()) {
           obj = iterator.next();
           SmsPattern pattern = (SmsPattern)params.get((String)obj);
           hashmap.put((String)obj, pattern);
        }
        bundle.putSerializable("com.fortumo.android.bundle.PARAMS", hashmap);
        return bundle;
    }

    /**
     * The lookup ignores case, like every access to params.
     */
    public SmsPattern getParam(String key) {
        return (SmsPattern)params.get(key);
    }

    @Override
    public synchronized void cancel() {
        // only interrupt a request that is currently in flight
        if (running) {
            super.cancel();
        }
    }

    /**
     * This and the two getters below return null until a type 1 or 3 execute has parsed a 200
     * reply.
     */
    public String getSessionId() {
        return sessionId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * The follow-up payment action taken from the parsed reply, or null.
     */
    public PaymentMethod getNextAction() {
        return nextAction;
    }
}
