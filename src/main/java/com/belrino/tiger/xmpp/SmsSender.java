/*
 * Sends SMS through an HTTP form post and drives the background invitation chain. The single
 * instance made by initInstance arms a wake-up alarm for the configured start hour and registers
 * InviteStartReceiver for its broadcast. startSendingInviteSms posts message code 100 with a fresh
 * BackgroundSmsSendingState, and sendBackgroundSms posts a BackgroundSmsSendingRunnable only
 * within the allowed hours. sendSmsAsync2 prepares user messages with a type-specific
 * MessageSender and posts a MessageSendingRunnable; both paths end in sendSms2, which maps the
 * server reply to a CallResultCode.
 */
package com.belrino.tiger.xmpp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.MessageType;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageSender;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.TextSender;
import com.belrino.tiger.audio.AudioMessage2;
import com.belrino.tiger.audio.ImageMessageSender;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

public class SmsSender {
    XmppManager host;

    private BroadcastReceiver inviteReceiver = new InviteStartReceiver(this);

    private SmsSender(XmppManager host) {
        this.host = host;

        AlarmManager alarmManager = (AlarmManager) host.getContext()
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.belrino.tiger.xmpp.INVITE_START_EVENT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                host.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for this
        // action, so only one start alarm is pending, and RTC_WAKEUP wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextHourMillis(PhoneEngine.getInstance4().getConfig().getInt(
                ApiConstants.gvoiceInvitationStartHour, 8)), pendingIntent);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.belrino.tiger.xmpp.INVITE_START_EVENT");
        // The receiver is registered at runtime on the host context, so the alarm's broadcast is
        // handled only while this registration lasts.
        host.getContext().registerReceiver(inviteReceiver, filter1);
    }

    /**
     * Returns the next wall-clock time of hour:00:00.000 that falls after the current hour. With
     * hour 8, at 07:30 it gives today at 08:00, while at 08:05 or 10:15 it gives tomorrow at
     * 08:00, because an hour equal to the current one is pushed a day ahead.
     */
    private long nextHourMillis(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        if (hour <= calendar.get(Calendar.HOUR_OF_DAY)) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static SmsSender instance = null;

    /**
     * Null until initInstance has run.
     */
    public static SmsSender getInstance () {
        return instance;
    }

    /**
     * There is no locking. Once the instance exists, later calls return it and ignore their host
     * argument.
     */
    public static SmsSender initInstance (XmppManager host) {
        if (instance == null) {
            instance = new SmsSender(host);
        }
        return instance;
    }

    /**
     * Callers pass the account alias as smsToken and the display name as gvToken. The result's
     * code stays 0 unless the server returns an error object with a code.
     */
    final ResultInfo sendSms2(String to, String text, String smsToken, String gvToken) {
        Logger2.debug("sendSms(), to = " + to
            + ", content = " + text
        );
        ResultInfo result = new ResultInfo(this);
        result.code = 0;
        // A null recipient, text or sms token yields FAILURE at once, and no request is made.
        if (to == null || text == null || smsToken == null) {
            result.result = CallResultCode.FAILURE;
        } else {
            // phone number format
            to = PhoneNumberUtils.normalizeNumber(to);

            String urlParameters = "";

            URL url = null;
            BufferedReader bufferedReader = null;
            OutputStreamWriter outputStreamWriter = null;
            InputStreamReader inputStreamReader = null;
            try {
                // Each key and value is URL-encoded as UTF-8 and the pairs are joined with &. For
                // example, text "hi there" becomes text=hi+there.
                urlParameters += URLEncoder.encode("phoneNumber", "UTF-8") + "=" + URLEncoder.encode(to, "UTF-8");
                urlParameters += "&" + URLEncoder.encode("text", "UTF-8") + "=" + URLEncoder.encode(text, "UTF-8");
                urlParameters += "&" + URLEncoder.encode("_rnr_se", "UTF-8") + "=" + URLEncoder.encode(smsToken, "UTF-8");

                // The endpoint comes from config. A malformed value makes new URL throw
                // MalformedURLException, which is an IOException and so yields FAILURE.
                url = new URL(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceUrlSendSms));

                URLConnection conn = url.openConnection();
                Logger2.debug("sendSms(), open connection finish");
                conn.setRequestProperty("Authorization", "GoogleLogin auth=" + gvToken);
                conn.setRequestProperty("User-agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US) AppleWebKit/525.13 (KHTML, like Gecko) Chrome/0.A.B.C Safari/525.13");

                // Connect and read each time out after 30 s; either timeout raises
                // SocketTimeoutException, which is reported as TIME_OUT.
                conn.setConnectTimeout(30*1000);
                conn.setReadTimeout(30*1000);
                // setDoOutput lets the parameters be written as the request body; opening the
                // input stream afterwards reads the reply to that request.
                conn.setDoOutput(true);

                outputStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                outputStreamWriter.write(urlParameters);
                outputStreamWriter.flush();

                inputStreamReader = new InputStreamReader(conn.getInputStream());
                bufferedReader = new BufferedReader(inputStreamReader, 256 * 1024);

                String lineString = null;
                // Only the first line of the reply is read and parsed, so the JSON must fit on one
                // line; an empty reply is FAILURE.
                lineString = bufferedReader.readLine();

                if (lineString == null) {
                    result.result = CallResultCode.FAILURE;
                } else {
                    try {
                        JSONObject resultJson = new JSONObject(lineString.trim());
                        // ok true means SUCCESS; otherwise data.code is read. A line that is not
                        // JSON, or that lacks ok, data or code, becomes SERVER_INTERNAL_ERROR.
                        // Returns inside this try still run the finally block that closes the
                        // streams.
                        if (resultJson.getBoolean("ok")) {
                            result.result = CallResultCode.SUCCESS;
                            return result;
                        } else {
                            JSONObject dataJson = resultJson.getJSONObject("data");
                            result.code = dataJson.getInt("code");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.result = CallResultCode.SERVER_INTERNAL_ERROR;
                        return result;
                    }

                    // The config code lists are checked in order, destination-not-supported first,
                    // so a code in both lists yields DESTINATION_NOT_SUPPORT, and an unlisted code
                    // ends as FAILURE. Each entry is cast to Integer, so the entries must be
                    // Integers.
                    for (Object code : PhoneEngine.getInstance4().getConfig().getList(
                            ApiConstants.gvoiceInvitationErrorCodeDestinationNotSupport)) {
                        if (result.code == (Integer) code) {
                            result.result = CallResultCode.DESTINATION_NOT_SUPPORT;
                            return result;
                        }
                    }
                    for (Object code : PhoneEngine.getInstance4().getConfig().getList(
                            ApiConstants.gvoiceInvitationErrorCodeSmsLimit)) {
                        if (result.code == (Integer) code) {
                            result.result = CallResultCode.SMS_LIMIT;
                            return result;
                        }
                    }
                    result.result = CallResultCode.FAILURE;
                }
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result.result = CallResultCode.TIME_OUT;
            } catch (IOException e) {
                e.printStackTrace();
                result.result = CallResultCode.FAILURE;
            } finally {
                try {
                    if (outputStreamWriter != null) { outputStreamWriter.close(); }
                    if (inputStreamReader != null) { inputStreamReader.close(); }
                    if (bufferedReader != null) { bufferedReader.close(); }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        return result;
    }

    /**
     * An account counts as valid when it exists and has a non-empty display name and alias, the
     * two values the callers of sendSms2 pass as tokens.
     */
    final boolean hasValidAccount() {
        boolean result = true;

        ChannelInfo gvoiceInfo = ProvManager.peekInstance().getGtalkAccount();
        if (gvoiceInfo == null) {
            result = false;
        } else {
            GtalkAccount cctx = (GtalkAccount) gvoiceInfo;
            if (TextUtils.isEmpty(cctx.getDisplayName()) || TextUtils.isEmpty(cctx.getAlias())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * obj is the object carried by message code 100; anything other than a
     * BackgroundSmsSendingState is logged and dropped.
     */
    void sendBackgroundSms(Object obj) {
        Logger2.debug("sendBackgroundSms(), state = " + obj);
        if (obj instanceof BackgroundSmsSendingState == false) {
            Logger2.debug("sendBackgroundSms(), state is not instance of BkgroundSmsSendingState");
        } else {
            // Sending is allowed from the start hour up to, but not including, the end hour; with
            // the defaults 8 and 21, that is hours 8 through 20. Outside that window nothing is
            // posted, so this call schedules no further run.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < PhoneEngine.getInstance4().getConfig().getInt(
                        ApiConstants.gvoiceInvitationStartHour, 8)
                    || (hour >= PhoneEngine.getInstance4().getConfig().getInt(
                        ApiConstants.gvoiceInvitationEndHour, 21))) {
                Logger2.debug("sendBackgroundSms(), hour is out of range, hour = " + hour);
            } else {
                final BackgroundSmsSendingState sendingState = (BackgroundSmsSendingState) obj;

                // The network work then runs on the gvoice handler thread, not inside this call.
                host.getGvoiceHandler().post(new BackgroundSmsSendingRunnable(this, sendingState));
            }
        }
    }

    public boolean sendSmsAsync2(Message2 msg) {
        Logger2.debug("sendSmsAsync(), message = " + msg);
        final Message2 message = msg;

        // The sent stat is logged before any sender is built, so it is counted even when no sender
        // exists for the type or send() fails.
        MessageStats.logSent("SMS", message);

        boolean result = false;
        MessageSender messageSender = null;
        // TEXT, AUDIO and IMAGE each get their own MessageSender. Any other type gets none, and
        // the method returns false.
        switch (msg.getContent().getType()) {
        case TEXT: {
            messageSender = new TextSender(host.getContext(), message, host.getGvoiceHandler());
            break;
        }
        case AUDIO: {
            messageSender = new AudioMessage2(host.getContext(), message, host.getGvoiceHandler());
            break;
        }
        case IMAGE: {
            messageSender = new ImageMessageSender(host.getContext(), message, host.getGvoiceHandler());
            break;
        }
        default: {
            break;
        }
        }

        if (messageSender != null) {
            // The MessageSendingRunnable is posted, and true returned, only when send() returns
            // true.
            if (messageSender.send()) {
                if (MessageType.IMAGE == msg.getContent().getType()) {
                    // Image messages are posted to the gtalk handler; MessageSendingRunnable moves
                    // the SMS send itself onto the gvoice handler when it finds itself on another
                    // thread.
                    host.getGtalkHandler().post(
                            new MessageSendingRunnable(this, message, messageSender));
                } else {
                    host.getGvoiceHandler().post(
                            new MessageSendingRunnable(this, message, messageSender));
                }
                result = true;
            }
        }

        return result;
    }

    public void startSendingInviteSms () {
        Logger2.debug("startSendingInviteSms()");
        // If a code-100 message is already queued, no second chain with its own state is started.
        if (host.getGvoiceHandler().hasMessages(100)) {
            Logger2.debug("startSendingInviteSms(), gvoice work thread already have MESSAGE_REQUEST_SENDING_BACKGROUND_SMS message, do nothing");
        } else {
            BackgroundSmsSendingState sendingState = new BackgroundSmsSendingState(this);
            // The burst counter starts at 1, while retryCount keeps its default of 0.
            sendingState.intervalIndex = 1;
            Message msg = Message.obtain(host.getGvoiceHandler(), 100, sendingState);
            host.getGvoiceHandler().sendMessage(msg);
        }
    }

    public void cancelSendingSms () {
        // This removes only queued code-100 messages; a BackgroundSmsSendingRunnable already
        // posted to the handler still runs.
        host.getGvoiceHandler().removeMessages(100);
    }
}
