/*
 * Handles incoming push intents for the phone account. It first checks that an account with a
 * telephone address exists, then reads the "Action" extra and sends the extras to a matching
 * handler. Offline messages set SIP presence online and post a delayed task on the handler.
 * New-user and missed-call pushes run their tasks on fresh threads, and credit pushes parse the
 * first loc-args value from the "aps" JSON. Pushes that pass the checks then go on to the base
 * class's onHandleIntent.
 */
package com.tormerio.apps.framework.sub;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tormerio.push.gcm.PushIntentService;
import com.tormerio.log.Logger;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.AccountService;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPPushMsgProcedure extends PushIntentService {

    /**
     * Created with no looper argument, so delayed tasks run on the looper of the thread that
     * constructed the service.
     */
    private Handler handler = new Handler();

    public APPPushMsgProcedure() {
        super("");
    }

    /**
     * Presence is set online first, and OfflineMsgPushTask checks it after 5000 ms. The task shows
     * a notification only if presence is still not online by then.
     */
    private void handleOfflineMsg(Bundle bundle) {
        PhoneEngine.getInstance().getCallManager().setPresence(PhoneType.SIP_PHONE, PresenceStatus.ONLINE);
        // Give the SIP registration time to come online before showing the offline message
        handler.postDelayed(new OfflineMsgPushTask(this, bundle), 5000L);
    }

    /**
     * The contact lookup and notification run on a new thread while the settings update runs on
     * the calling thread, so the two are not ordered.
     */
    private void handleNewUser(Bundle bundle) {
        new Thread(new NewUserPushTask(this, bundle)).start();
        PhoneEngine.getInstance().getSettings().update();
    }

    private void handleMissedCall(Bundle bundle) {
        new Thread(new MissedCallPushTask(this, bundle)).start();
    }

    /**
     * Expects "aps" to hold JSON such as {"alert":{"loc-args":[25]}}, which gives a credit of 25.
     * Malformed JSON or a missing key throws JSONException and returns without notifying, and an
     * empty array also returns early.
     */
    private void handleCreditEarned(Bundle extras) {
        int credit = 0;
        try {
            JSONObject aps = new JSONObject(extras.getString("aps"));
            JSONArray jsonArray = aps.getJSONObject("alert")
                    .getJSONArray("loc-args");
            if (jsonArray.length() == 0) {
                Logger.verbose("handleCreditEarnedPushMsg(), loc args length is 0");
                return;
            }
            credit = jsonArray.getInt(0);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Auto-restore is switched on only after a credit value was parsed, and the notification
        // then shows that value.
        CurrencyManager.peekInstance().setAutoRestore(true);
        NotificationHelper.getInstance().updateCreditEarnedNotification(credit);
    }

    /**
     * Only sets SIP presence online; the extras are not read.
     */
    private void handleKickout(Bundle extras) {
        PhoneEngine.getInstance().getCallManager().setPresence(PhoneType.SIP_PHONE, PresenceStatus.ONLINE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.verbose("onHandleIntent(), action = " + intent.getAction() + ", Action = "
                + intent.getStringExtra("Action"));

        // Only the platform push-receive action and the custom received-message action are
        // handled. Any other intent is ignored, including the base-class call at the end.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) || "com.tormerio.APlus.Received.MSG".equals(intent.getAction())) {
            Logger.verbose("onReceive(), push message received");

            AccountService accountService = PhoneEngine.getInstance().getAccountService();
            // Both account checks return before the base class sees the intent, so a push with no
            // account or no telephone address is dropped completely.
            if (accountService.getAccount() == null) {
                Logger.verbose("onReceive(), push message received, but lion account is null");
                return;
            }
            if (accountService.getAccount().hasAddress(AddressType.TEL) == false) {
                Logger.verbose("onReceive(), push message received, but there is no any subaccount");
                return;
            }

            String action = intent.getStringExtra("Action");
            Logger.verbose("onReceive(), push message received, push message action = " + action
                    + ", total message = " + intent.getExtras().toString());
            // Actions are matched exactly and case-sensitively. An unknown or missing Action skips
            // every handler but still reaches the base class.
            if ("IncomingMessage".equals(action)) {
                handleOfflineMsg(intent.getExtras());
            } else if ("NewUser".equals(action)) {
                handleNewUser(intent.getExtras());
            } else if ("MissedCall".equals(action)) {
                handleMissedCall(intent.getExtras());
            } else if ("IncomingCall".equals(action)) {
                PhoneEngine.getInstance().getCallManager().setPresence(PhoneType.SIP_PHONE, PresenceStatus.ONLINE);
            } else if ("CreditEarned".equals(action)) {
                handleCreditEarned(intent.getExtras());
            } else if ("Kickout".equals(action)) {
                handleKickout(intent.getExtras());
            }

            super.onHandleIntent(intent);
        }
    }
}
