package com.tormerio.pushaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.log.Logger2;

import org.json.JSONObject;

/**
 * Shows an action push (extra "iHSPushTag") once and carries out its action. The push names the
 * action in "GCMType": "URL" opens the extra "URL", "Update" opens the app's market page, "Launch"
 * opens the app; its text is the "aps" alert (a string or an object with "body"), else "message".
 */
public class PushActionActivity extends Activity {
    protected Bundle pushData;
    private boolean alertHandled;

    static String getAlertText(Bundle data) {
        String aps = data.getString("aps");
        if (aps != null) {
            try {
                JSONObject json = new JSONObject(aps);
                JSONObject alert = json.optJSONObject("alert");
                if (alert != null) {
                    return alert.optString("body", null);
                }
                return json.optString("alert", null);
            } catch (Exception e) {
                Logger2.log("pushsession", "bad aps: " + aps);
            }
        }
        return data.getString("message");
    }

    static boolean hasAction(Bundle data) {
        String type = data.getString("GCMType");
        return "URL".equals(type) || "Update".equals(type) || "Launch".equals(type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pushData = getIntent().getBundleExtra(PushActivity.PUSH_TAG);
        if (pushData == null) {
            pushData = new Bundle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PushActionObservable.getInstance().onActivityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushActionObservable.getInstance().onActivityStopped();
    }

    /**
     * True once, and only when the push has text to show.
     */
    protected boolean shouldShowAlert() {
        if (alertHandled || getAlertText(pushData) == null) {
            return false;
        }
        alertHandled = true;
        return true;
    }

    /**
     * The alert was cancelled without a button.
     */
    protected void dismissAlert() {
        alertHandled = true;
    }

    /**
     * Button 1 carries out the push's action; button 0 only closes.
     */
    protected void handleButtonClick(int which) {
        if (which != 1) {
            return;
        }
        String type = pushData.getString("GCMType");
        Intent intent = null;
        if ("URL".equals(type) && pushData.getString("URL") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushData.getString("URL")));
        } else if ("Update".equals(type)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        } else if ("Launch".equals(type)) {
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger2.log("pushsession", "no activity for push action " + type);
        }
    }
}
