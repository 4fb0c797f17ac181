/*
 * Drives the setup page that offers a test call. The call button gets TestCallClickListener, and
 * the skip button starts invisible with MainActivityClickListener. The activity listens for SIP
 * presence from CallManager: each presence change and each resume re-reads it and hands it to
 * CallButtonStateRunnable on the UI thread. Each resume also schedules SipStatusCheckRunnable 3
 * seconds later, and a result for request 0 with code -1 restarts MainActivity as a new task.
 */
package com.zalrano.lion.call;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.log.Logger2;
import com.zalrano.lion.MainActivity;
import com.belrino.tiger.api.CallManager;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.api.PresenceListener;
import com.belrino.tiger.api.PresenceStatus;

public class FirstCallActivity extends BaseActivity implements PresenceListener {
    RelativeLayout callButton;
    ImageView callIcon;
    View skipButton;
    TextView callText;
    CallManager callManager;
    /**
     * Bound to the thread that creates the activity; used only for the delayed status check posted
     * in onResume.
     */
    private Handler handler = new Handler();

    /**
     * Presence is read on the calling thread, while the button update is moved to the UI thread,
     * so presence callbacks from any thread can use this.
     */
    private void updateCallAvailability() {
        PresenceStatus status = callManager.getPresence(PhoneType.SIP_PHONE);
        runOnUiThread(new CallButtonStateRunnable(this, status));
    }

    @Override
    public void onPresenceChanged(PresenceStatus oldState, PresenceStatus cur,
            int reason) {
        // Any state other than ONLINE is logged as an error with its reason, but the button state
        // is refreshed in every case.
        if (cur != PresenceStatus.ONLINE) {
            Logger2.error("Sip server login fail, reason = " + reason);
        }
        updateCallAvailability();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == -1) {
            Intent callingIntent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing task, including this setup page, before
            // MainActivity opens.
            callingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(callingIntent);

            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectNetwork().build());
        }
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        requestWindowFeature(1);
        setContentView(R.layout.activity_firstcall);
        TextView titleView = (TextView) findViewById(R.id.titlebar_title);
        titleView.setText(R.string.welcome_get_started);
        callButton = (RelativeLayout) findViewById(R.id.firstcall_call_button);
        callButton.setOnClickListener(new TestCallClickListener(this));
        callText = (TextView) findViewById(R.id.firstcall_call_text);
        callIcon = (ImageView) findViewById(R.id.firstcall_call_icon);
        skipButton = findViewById(R.id.firstcall_skip_button);
        skipButton.setOnClickListener(new MainActivityClickListener(this));
        skipButton.setVisibility(View.INVISIBLE);
        callManager = PhoneEngine.getInstance().getCallManager();
        // Registered here for the SIP phone type and removed for the same type in onDestroy.
        callManager.addPresenceListener(PhoneType.SIP_PHONE, this);
        Analytics.getInstance().logEvent("Setup_TestCallPage_Viewed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callManager.removePresenceListener(PhoneType.SIP_PHONE, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it never leaves this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateCallAvailability();
        // Each resume queues its own check 3000 ms later.
        handler.postDelayed(new SipStatusCheckRunnable(this), 3000);
    }

}
