/*
 * Holds one payment record and maps it to the "messages" SQLite table. Static queries rebuild
 * records from rows, and save inserts a new record or updates a stored one. Billing status changes
 * through updateStatus, where 2 and 3 are final, and broadcastStatusChange announces each new
 * status once as an ordered broadcast. The record also derives five-digit codes from hashes of its
 * ids, builds a one-line text description, and sends the opt-in SMS when its opt-in status calls
 * for it. After loading or inserting, an empty request id is replaced by the creation time and row
 * id.
 */
package billing.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import mp.BrcInfo;
import mp.billing.DebugLog;
import mp.billing.DeviceInfo;
import mp.billing.Encoder;
import com.tormerio.log.Logger2;
import mp.billing.SmsSender;
import mp.billing.TextNormalizer;

public class Message2 {
    /**
     * -1 marks a record not yet in the table; db.insert sets the real row id, or -1 again on
     * failure.
     */
    private long messageId = -1L;
    /**
     * This and the other package-private fields are filled directly by MessageBuilder.
     */
    String serviceId = null;
    String appId = null;
    String userId = null;
    String shortcode = null;
    String keyword = null;
    String pricecode = null;
    String product = null;
    String serviceName = null;

    /**
     * 1 after NOTCONFIRMED, 2 after CONFIRMED, 3 after BILLFAIL, as set by updateStatus;
     * findActive selects 1.
     */
    private int billingStatus = 0;
    /**
     * 1 or 3 make processMoMessage send the opt-in SMS, after which it becomes 2.
     */
    int optinStatus = 0;
    String optinKeyword = null;
    String optinShortcode = null;
    long createdAt = 0;
    private long updatedAt = 0L;
    int productType = 0;
    String optinMtpattern = null;
    String optinMopattern = null;
    private String requestId;
    private String sku = null;
    String creditName;
    String creditAmount;
    String priceCurrency;
    String priceAmount;
    /**
     * 1.0 means unscaled; describeWith adds a multiplier tag only when the value differs.
     */
    double priceMultiplier = 1.0d;
    String confirmPattern;
    String failedPattern;
    /**
     * Guards lastBroadcastStatus so two threads cannot both broadcast the same status.
     */
    private Object lock = new Object();
    /**
     * -1 matches no status set by updateStatus, so the first call with broadcasts enabled sends.
     */
    private int lastBroadcastStatus = -1;

    /**
     * Reduces a hash to at most five decimal digits, 0 to 99999.
     */
    public static final BigInteger MODULUS = new BigInteger("100000");

    public Message2() {
    }

    public static List findActive(SQLiteDatabase db) {
        String[] selArgs = new String[]{String.valueOf(1)};
        List messages = query(db, "billing_status = ?", selArgs, null);
        return messages;
    }

    /**
     * Builds one Message2 per row; a closed database gives an empty unmodifiable list.
     */
    private static List query(SQLiteDatabase db, String sel, String[] selArg, String orderBy) {
            List messages;
            if (!db.isOpen()) {
                messages = Collections.emptyList();
            } else {
                messages = new ArrayList();
                String[] cols = {"id", "service_id", "app_id", "user_id", "shortcode", "keyword", "pricecode", "product", "service_name", "billing_status", "optin_status", "optin_keyword", "optin_mtpattern", "optin_mopattern", "optin_shortcode", "created_at", "updated_at", "product_type", "credit_name", "credit_amount", "price_currency", "price_amount", "confirm_pattern", "failed_pattern", "sku", "request_id"};

                try {
                    Cursor cur = db.query("messages", cols, sel, selArg, null, null, orderBy);
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            Message2 m = new Message2();
                            m.messageId = cur.getLong(cur.getColumnIndexOrThrow("id"));
                            m.serviceId = cur.getString(cur.getColumnIndexOrThrow("service_id"));
                            m.appId = cur.getString(cur.getColumnIndexOrThrow("app_id"));
                            m.userId = cur.getString(cur.getColumnIndexOrThrow("user_id"));
                            m.shortcode = cur.getString(cur.getColumnIndexOrThrow("shortcode"));
                            m.keyword = cur.getString(cur.getColumnIndexOrThrow("keyword"));
                            m.pricecode = cur.getString(cur.getColumnIndexOrThrow("pricecode"));
                            m.product = cur.getString(cur.getColumnIndexOrThrow("product"));
                            m.serviceName = cur.getString(cur.getColumnIndexOrThrow("service_name"));
                            m.billingStatus = cur.getInt(cur.getColumnIndexOrThrow("billing_status"));
                            m.optinStatus = cur.getInt(cur.getColumnIndexOrThrow("optin_status"));
                            m.optinKeyword = cur.getString(cur.getColumnIndexOrThrow("optin_keyword"));
                            m.optinMtpattern = cur.getString(cur.getColumnIndexOrThrow("optin_mtpattern"));
                            m.optinMopattern = cur.getString(cur.getColumnIndexOrThrow("optin_mopattern"));
                            m.optinShortcode = cur.getString(cur.getColumnIndexOrThrow("optin_shortcode"));
                            m.createdAt = cur.getLong(cur.getColumnIndexOrThrow("created_at"));
                            m.updatedAt = cur.getLong(cur.getColumnIndexOrThrow("updated_at"));
                            m.productType = cur.getInt(cur.getColumnIndexOrThrow("product_type"));
                            m.creditName = cur.getString(cur.getColumnIndexOrThrow("credit_name"));
                            m.creditAmount = cur.getString(cur.getColumnIndexOrThrow("credit_amount"));
                            m.priceCurrency = cur.getString(cur.getColumnIndexOrThrow("price_currency"));
                            m.priceAmount = cur.getString(cur.getColumnIndexOrThrow("price_amount"));
                            m.confirmPattern = cur.getString(cur.getColumnIndexOrThrow("confirm_pattern"));
                            m.failedPattern = cur.getString(cur.getColumnIndexOrThrow("failed_pattern"));
                            m.sku = cur.getString(cur.getColumnIndexOrThrow("sku"));
                            m.requestId = cur.getString(cur.getColumnIndexOrThrow("request_id"));

                            // Same fallback as save, so a record stored without a request id gets
                            // back the id it had when inserted; e.g. createdAt 1234 and id 7 give
                            // "1234a7".
                            if (TextUtils.isEmpty(m.requestId)) {
                                m.requestId = String.valueOf(m.createdAt) + "a" + m.messageId;
                            }

                            messages.add(m);
                        }

                        cur.close();
                    }

                } catch (IllegalArgumentException e) {
                    // A missing column makes getColumnIndexOrThrow throw; the records read so far
                    // are still returned.
                    Logger2.error("Error when reading message data from local db. (IllegalArgumentException)");
                }
            }

            return messages;
        }

    /**
     * Row ids are unique, so only the first match is used; null when there is none.
     */
    public static Message2 findById(SQLiteDatabase db, long id) {
        String[] selArgs = new String[]{String.valueOf(id)};
        List messages = query(db, "id = ?", selArgs, null);
        return messages.size() > 0 ? (Message2)messages.get(0) : null;
    }

    /**
     * Normalized the same way MessageBuilder stores products, so the lookup matches; only product
     * type 1 is searched.
     */
    public static Message2 findByProduct(SQLiteDatabase db, String serviceId, String product) {
        String[] selArgs = new String[]{TextNormalizer.normalize(product), String.valueOf(1), serviceId};
        // Ordered by created_at ascending, so each pass below finds the oldest match.
        List messages = query(db, "product = ? AND product_type = ? AND service_id = ?", selArgs, "created_at");
        if (messages.size() > 0) {
            Iterator it = messages.iterator();

            Message2 msg;
            Iterator it2;
            // A record with status 2 is preferred; otherwise the oldest with status 1 is returned,
            // and null if neither exists.
            while(it.hasNext()) {
                msg = (Message2)it.next();
                if (msg.getBillingStatus() == 2) {

                    return msg;
                }
            }

            it2 = messages.iterator();

            do {
                if (!it2.hasNext()) {
                    return null;
                }

                msg = (Message2)it2.next();
            } while(msg.getBillingStatus() != 1);
            return msg;
        }

        return null;
    }

    /**
     * Static variant for when there is no record: message_id is "-1" and the user id comes from
     * the device.
     */
    public static void sendStatusBroadcast(Context context, int billingStatus, String serviceId, String productName) {
        if (BrcInfo.isBroadcastEnabled(context)) {
            SharedPreferences settings = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
            // Receivers must hold the permission named in the preferences to get the ordered
            // broadcast.
            String key = settings.getString("broadcast_permission", "");
            Intent intent = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
            Bundle bundle = new Bundle();
            bundle.putInt("billing_status", billingStatus);
            bundle.putString("service_id", serviceId);
            bundle.putString("product_name", productName);
            bundle.putString("message_id", String.valueOf(-1));
            bundle.putString("user_id", DeviceInfo.getUserId(context));
            intent.putExtras(bundle);
            context.sendOrderedBroadcast(intent, key);
        } else {
            Logger2.warn("Broadcasts" + " is disabled.");
        }
    }

    public void setBillingStatus(int billingStatus) {
        this.billingStatus = billingStatus;
    }

    public void broadcastStatusChange(Context context) {
        if (BrcInfo.isBroadcastEnabled(context)) {
            synchronized (lock) {
                // Sends only when the status has changed since this record's last broadcast.
                if (lastBroadcastStatus != billingStatus) {
                    SharedPreferences settings = context.getSharedPreferences("com.fortumo.android.PREFS", 0);
                    String key = settings.getString("broadcast_permission", "");
                    Intent intent = new Intent("mp.info.PAYMENT_STATUS_CHANGED");
                    Bundle bundle = new Bundle();
                    bundle.putInt("billing_status", billingStatus);
                    bundle.putString("service_id", serviceId);
                    bundle.putString("product_name", product);
                    bundle.putString("credit_amount", creditAmount);
                    bundle.putString("credit_name", creditName);
                    bundle.putString("message_id", String.valueOf(messageId));
                    bundle.putString("payment_code", getRequestId());
                    bundle.putString("price_amount", priceAmount);
                    bundle.putString("price_currency", priceCurrency);
                    bundle.putString("user_id", userId);
                    intent.putExtras(bundle);
                    context.sendOrderedBroadcast(intent, key);
                    // Updated inside the lock after sending, so a repeat call with the same status
                    // sends nothing.
                    lastBroadcastStatus = billingStatus;
                }
            }
        } else {
            Logger2.warn("Broadcasts" + " is disabled.");
        }
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Service id, app id and user id are checked in that order, and only the first missing one is
     * logged.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(serviceId)) {
            DebugLog.warn("serviceId missing from Message");
            return false;
        } else if (TextUtils.isEmpty(appId)) {
            DebugLog.warn("inAppSecret missing from Message");
            return false;
        } else if (TextUtils.isEmpty(userId)) {
            DebugLog.warn("userId missing from Message");
            return false;
        } else {
            return true;
        }
    }

    public long getId() {
        return messageId;
    }

    protected void setCreditName(String s) {
        creditName = s;
    }

    /**
     * Inserts when not yet persisted, otherwise delegates to update; returns false when the db is
     * closed or the insert fails.
     */
    public boolean save(SQLiteDatabase db) {
        boolean success = false;
        if (!db.isOpen()) {
            Logger2.error("db not open!");
        } else if (!isPersisted()) {
            Logger2.debug("Persisting message object to db");
            ContentValues values = new ContentValues();
            values.put("service_id", serviceId);
            values.put("app_id", appId);
            values.put("user_id", userId);
            values.put("shortcode", shortcode);
            values.put("keyword", keyword);
            values.put("pricecode", pricecode);
            values.put("product", product);
            values.put("service_name", serviceName);
            values.put("billing_status", billingStatus);
            values.put("optin_status", optinStatus);
            values.put("optin_keyword", optinKeyword);
            values.put("optin_shortcode", optinShortcode);
            values.put("optin_mtpattern", optinMtpattern);
            values.put("optin_mopattern", optinMopattern);
            values.put("created_at", createdAt);
            // Insert and update both stamp updated_at with the current time before writing.
            updatedAt = System.currentTimeMillis();
            values.put("updated_at", updatedAt);
            values.put("product_type", productType);
            values.put("credit_name", creditName);
            values.put("credit_amount", creditAmount);
            values.put("price_currency", priceCurrency);
            values.put("price_amount", priceAmount);
            values.put("confirm_pattern", confirmPattern);
            values.put("failed_pattern", failedPattern);
            values.put("sku", sku);
            values.put("request_id", requestId);
            messageId = db.insert("messages", null, values);

            // The fallback request id is set only in memory; the row keeps its empty request_id,
            // and query rebuilds the same value on load.
            if (TextUtils.isEmpty(requestId)) {
                requestId = String.valueOf(createdAt) + "a" + messageId;
            }

            // db.insert returns -1 on failure, which isPersisted reports as false.
            success = isPersisted();
        } else {
            success = update(db);
        }
        return success;
    }

    public String getShortcode() {
        return shortcode;
    }

    protected void setCreditAmount(String s) {
        creditAmount = s;
    }

    /**
     * Rewrites every column of the row with this id; success needs at least one changed row, so an
     * unsaved record (id -1) returns false.
     */
    public boolean update(SQLiteDatabase db) {
        boolean success = false;
        if (db.isOpen()) {
            Logger2.debug("Updating message object in db");
            ContentValues values = new ContentValues();
            values.put("service_id", serviceId);
            values.put("app_id", appId);
            values.put("user_id", userId);
            values.put("shortcode", shortcode);
            values.put("keyword", keyword);
            values.put("pricecode", pricecode);
            values.put("product", product);
            values.put("service_name", serviceName);
            values.put("billing_status", billingStatus);
            values.put("optin_status", optinStatus);
            values.put("optin_keyword", optinKeyword);
            values.put("optin_shortcode", optinShortcode);
            values.put("optin_mtpattern", optinMtpattern);
            values.put("optin_mopattern", optinMopattern);
            values.put("created_at", createdAt);
            updatedAt = System.currentTimeMillis();
            values.put("updated_at", updatedAt);
            values.put("product_type", productType);
            values.put("credit_name", creditName);
            values.put("credit_amount", creditAmount);
            values.put("price_currency", priceCurrency);
            values.put("price_amount", priceAmount);
            values.put("confirm_pattern", confirmPattern);
            values.put("failed_pattern", failedPattern);
            values.put("sku", sku);
            values.put("request_id", requestId);
            String[] whereArgs = new String[]{String.valueOf(messageId)};
            int count = db.update("messages", values, "id = ? ", whereArgs);
            Logger2.debug("Updated message object in db");
            success = count > 0;
        }
        return success;
    }

    public String getProduct() {
        return product;
    }

    public void setPriceCurrency(String currencyCode) {
        priceCurrency = currencyCode;
    }

    public int getBillingStatus() {
        return billingStatus;
    }

    public void setPriceAmount(String amount) {
        priceAmount = amount;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * Joins keyword, service id, user id, sku, product, request id and price code with spaces; an
     * empty sku or product prints as "null". A multiplier other than 1.0 adds " m" and the
     * multiplier times 100, rounded, e.g. 1.5 gives " m150". Extra then adds "C" plus extra, with
     * a space before it only when no multiplier tag was added, e.g. " m150Cx" or " Cx".
     */
    public String describeWith(String extra) {
        StringBuilder buffer = new StringBuilder();
        buffer.append(keyword).append(" ").append(serviceId).append(" ").append(userId).append(" ").append(TextUtils.isEmpty(sku) ? "null" : sku).append(" ").append(TextUtils.isEmpty(product) ? "null" : product).append(" ").append(getRequestId()).append(" ").append(getPricecode());
        if (priceMultiplier != 1.0d) {
            buffer.append(" m").append(Math.round(100.0d * priceMultiplier));
        } else if (extra != null) {
            buffer.append(" ");
        }
        if (extra != null) {
            buffer.append("C").append(extra);
        }
        return buffer.toString();
    }

    public String getPricecode() {
        return pricecode;
    }

    /**
     * Acts only for opt-in status 1 or 3 and sets it to 2 after sending, so a second call sends
     * nothing; the new status stays in memory until save.
     */
    public void processMoMessage(String text) {
        if (optinStatus == 1 || optinStatus == 3) {
            String message = optinKeyword;
            // The default text is the opt-in keyword; if the MO pattern finds a match in text, the
            // first match is sent instead, and a bad pattern is logged while the keyword is kept.
            if (!TextUtils.isEmpty(optinMopattern)) {
                try {
                    Matcher matcher = Pattern.compile(optinMopattern).matcher(text);
                    if (matcher.find()) {
                        message = matcher.group();
                        Logger2.debug("Mo pattern matched! Keyword: " + message);
                    }
                } catch (PatternSyntaxException e) {
                    Logger2.error("Can't compile" + " pattern " + optinMopattern);
                } catch (Exception e) {
                    Logger2.warn("Unexpected exception while matching pattern.",e);
                }
            }
            Logger2.debug("Sending " + message + " to " + optinShortcode);
            SmsSender.send(optinShortcode, message, null, null);
            optinStatus = 2;
        }
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Statuses 2 and 3 are final: once reached, every call returns false and changes nothing. The
     * text is matched ignoring case, and an unknown text returns false. NOTCONFIRMED returns true
     * even when the status is already 1.
     */
    public boolean updateStatus(String status) {
        boolean success = true;
        if (billingStatus == 2 || billingStatus == 3)
        {
            success = false;
        } else if (status.equalsIgnoreCase("CONFIRMED")) {
            billingStatus = 2;
        } else if (status.equalsIgnoreCase("BILLFAIL")) {
            billingStatus = 3;
        } else if (status.equalsIgnoreCase("NOTCONFIRMED")) {
            billingStatus = 1;
        } else {
            success = false;
        }
        return success;
    }

    public String getAppId() {
        return appId;
    }

    public int getOptinStatus() {
        return optinStatus;
    }

    public String getOptinMtpattern() {
        return optinMtpattern;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getCreditName() {
        return creditName;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String describe() {
        return describeWith(null);
    }

    /**
     * True once an insert has given a row id.
     */
    public boolean isPersisted() {
        return messageId != -1L;
    }

    /**
     * Hashes service id, user id, request id and app id in that order, keeps the remainder mod
     * 100000 and left-pads it with zeros to five digits, e.g. 42 gives "00042"; a null field takes
     * part as the text "null".
     */
    public String getShortHash() {
        BigInteger message = Encoder.hashAsNumber(serviceId + userId + getRequestId() + appId);
        String hash = message.mod(MODULUS).toString(10);
        while (hash.length() < 5) {
            hash = "0" + hash;
        }
        return hash;
    }

    /**
     * Same as getShortHash, but with the price code between request id and app id and an "e"
     * prefix, e.g. "e00042".
     */
    public String getHashWithKeyword() {
        BigInteger message = Encoder.hashAsNumber(serviceId + userId + getRequestId() + getPricecode() + appId);
        String hash = message.mod(MODULUS).toString(10);
        while (hash.length() < 5) {
            hash = "0" + hash;
        }
        return "e" + hash;
    }

    public String getConfirmPattern() {
        return confirmPattern;
    }

    public String getFailedPattern() {
        return failedPattern;
    }

    public double getPriceMultiplier() {
        return priceMultiplier;
    }
}
