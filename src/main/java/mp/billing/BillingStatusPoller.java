/*
 * Confirms a payment's billing status with a remote endpoint and writes any change back to the
 * local database. startPolling stores the payment, listener and detail flag in fields, builds the
 * confirm URL from the payment's ids and runs one HTTP request, either blocking or in the
 * background. onResponse parses the XML reply for status, phone and, when details are wanted, cost
 * and currency. onResult then passes the payment to the listener. Each start call overwrites the
 * fields, so an instance tracks one payment at a time.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import mp.SessionStats;
import billing.core.Message2;

public class BillingStatusPoller extends HttpTask {

    private BillingStatusListener listener = null;
    private Message2 payment = null;
    private SQLiteDatabase database = null;
    private boolean fetchDetails;
    /**
     * Set when a reply changes the status or by setFinalStatusReached; together with a local
     * status of 2 or 3 it stops onResponse before any parsing.
     */
    private boolean finalStatusReached;

    public BillingStatusPoller(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
        finalStatusReached = false;
        fetchDetails = false;
    }

    /**
     * The path ends serviceId/userId/requestId/digest, where the digest is joinParts over the
     * service, user, request and app ids, so payment must already be set.
     */
    private String buildUrl() {
        String digest = joinParts(payment.getServiceId(), payment.getUserId(), payment.getRequestId(), payment.getAppId());

        Uri.Builder builder = buildUri("https://api.payments.example/");
        builder.appendPath("api");
        builder.appendPath("in-app-payments");
        builder.appendPath("confirm");
        builder.appendPath(payment.getServiceId());
        builder.appendPath(payment.getUserId());
        builder.appendPath(payment.getRequestId());
        builder.appendPath(digest);

        return builder.build().toString();
    }

    /**
     * One blocking attempt with no listener and no details, so nobody is notified.
     */
    public void startSync(Message2 payment) {
        startPolling(payment, null, true, 1, false);
    }

    public void startPolling(Message2 payment, BillingStatusListener listener, boolean sync, int maxAttempts, boolean fetchDetails) {
        if (payment == null)
            return;

        this.payment = payment;
        this.listener = listener;
        this.fetchDetails = fetchDetails;

        String url = buildUrl();
        HttpRequest request = new HttpRequest(url, null, maxAttempts, 5000, 5000);
        if (sync) {
            execute(request);
        } else {
            executeAsync(request);
        }
    }

    @Override
    protected void onResponse(HttpResult result) throws IOException {
        super.onResponse(result);
        int status = payment.getBillingStatus();
        // 2 and 3 are the final billing statuses
        if (finalStatusReached && (status == 2 || status == 3)) {
            Logger2.info("Aborting BillingStatusPoller because of local final billing status (" + status + ")");
            return;
        }

        // A missing payment, a missing body or any code other than 200 counts as failure.
        if (payment == null || result == null || result.statusCode != 200 || result.content == null) {
            throw new IOException();
        }

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();

            xmlParser.setInput(result.content, null);

            int eventType = xmlParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {

                    if (xmlParser.getName().equalsIgnoreCase("status")) {

                        String oldStatus = xmlParser.nextText();

                        // These three replies mean the confirmation failed; the IOException thrown
                        // here is rethrown by the catch below.
                        if (oldStatus.equalsIgnoreCase("SECERR") || oldStatus.equalsIgnoreCase("NOREQ") || oldStatus.equalsIgnoreCase("NOTCONFIRMED")) {
                            throw new IOException();

                        } else {

                            boolean changed = false;

                            // A payment whose status was 2 when the reply arrived is left alone.
                            // Otherwise updateStatus decides, and only a reported change writes to
                            // the database and sets the final flag.
                            if (status != 2) {
                                changed = payment.updateStatus(oldStatus);

                                if (changed) {
                                    payment.update(database);
                                    finalStatusReached = true;
                                }
                            }

                        }

                    } else if (xmlParser.getName().equalsIgnoreCase("phone")) {

                        String phone = xmlParser.nextText();

                        if (!TextUtils.isEmpty(phone)) {
                            SessionStats.addParam("phone number", phone);
                        }

                        // Without fetchDetails, a phone tag is where a final status ends the
                        // response without error; with it, parsing goes on to cost and currency.
                        if (!fetchDetails) {
                            if (payment.getBillingStatus() == 2 || payment.getBillingStatus() == 3) {
                                Logger2.info("Aborting BillingStatusPoller because final status reached");
                                return;
                            }
                        }
                    } else if (fetchDetails) {
                        // Each non-empty cost or currency is stored on the payment and written to
                        // the database at once.
                        if (xmlParser.getName().equalsIgnoreCase("cost")) {
                            String cost = xmlParser.nextText();
                            if (!TextUtils.isEmpty(cost)) {
                                payment.setPriceAmount(cost);
                                payment.update(database);
                            }

                        } else if (xmlParser.getName().equalsIgnoreCase("currency")) {
                            String currency = xmlParser.nextText();

                            if (!TextUtils.isEmpty(currency)) {
                                payment.setPriceCurrency(currency);
                                payment.update(database);
                            }
                        }
                    }
                }

                eventType = xmlParser.next();
            }

        } catch (IOException e1) {
            throw e1;
        } catch (Exception e) {
            DebugLog.print(e);
        } finally {
            if (result.content != null)
                result.content.close();
        }

        // Only the early returns above end without an error
        throw new IOException();
    }

    /**
     * Lets a caller arm the flag that, together with a local status of 2 or 3, makes the next
     * response return before parsing.
     */
    public void setFinalStatusReached(boolean finalStatusReached) {
        this.finalStatusReached = finalStatusReached;
    }

    @Override
    protected void onResult(HttpResult result) {
        try {
            // Without fetchDetails a failed task notifies nobody. With it, the listener gets the
            // payment even after an error, and any exception the listener throws is only logged.
            if (!fetchDetails && result.error != null)
                return;

            if (listener != null && payment != null) listener.onStatus(payment);

        } catch (Exception e) {
            DebugLog.print(e);
        }
    }

}
