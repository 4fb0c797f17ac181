package com.zalrano.lion.prov;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;

public class MmsVerifier {
    private static final MmsVerifier instance = new MmsVerifier();
    final Uri sentUri = Uri.parse("content://mms/sent/");
    private final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
    private final String partUriTemplate = "content://mms/%s/part/";
    private final String addrUriTemplate = "content://mms/%s/addr/";
    private final String contentType = "text/plain";
    String messageBody;
    Context context;
    String recipient;
    /**
     * Handler() binds to the looper of the thread that first loads this class, because the
     * instance is created in a static initializer.
     */
    private Handler handler = new Handler();
    private SmsObserver observer;
    boolean running;
    private VerifyResultListener listener;
    private String messageText;

    private MmsVerifier() {
    }

    public static MmsVerifier getInstance() {
        return instance;
    }

    /**
     * Once stop3 has cleared the listener, later results are dropped. The method still calls
     * stop3, and a repeated call is harmless because stop3 checks for null.
     */
    final synchronized void onResult(VerifyResult result) {
        if (listener != null) {
            listener.onVerifyResult(result, messageText);
        }
        stop3();
    }

    public void startSending(final String appLabel, final String address, final String text, final Context context,
            final VerifyResultListener listener) {
        Logger2.info("start(), context = " + context + ", listener = " + listener);

        // A non-null context means the last run never reached stop3, so its observer is still
        // registered and must go before the field is replaced.
        if (this.context != null) {
            this.context.getContentResolver().unregisterContentObserver(observer);
        }

        this.recipient = address;
        this.messageText = text;
        this.context = context;
        this.listener = listener;
        this.messageBody = context.getString(R.string.prov_mms_content, text);
        observer = new SmsObserver(this, handler);
        running = true;

        context.getContentResolver().registerContentObserver(mmsSmsUri, true, observer);

        Uri uri = Uri.parse("mmsto:" + address);
        try {
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The extra carries the same formatted string that was stored in messageBody.
        intent.putExtra("sms_body", context.getString(R.string.prov_mms_content, text));
        context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Logger2.error("No Activity found to handle Intent { act=android.intent.action.SENDTO");
        }

    }

    public synchronized void scheduleTimeout() {
        if (handler != null) {
            // Using this instance as the token lets stop3 cancel the pending TimeoutRunnable with
            // removeCallbacksAndMessages(this).
            handler.postAtTime(new TimeoutRunnable(this), this, SystemClock.uptimeMillis() + 5000);
        }
    }

    public synchronized void stop3() {
        Logger2.info("stop()");
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(this);
        }
        listener = null;
        context = null;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
