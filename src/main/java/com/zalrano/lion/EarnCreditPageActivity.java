/*
 * Shows a free-credit prompt in one of three forms, chosen by the CreditsSource in the intent's
 * "fromWhere" extra: a first page, a second page with one of two backgrounds, or an alert dialog.
 * onCreate binds the views and listeners, then dispatchFromSource reads the extra and the paying
 * type, logs a view and shows the matching form; onNewIntent repeats this for a new intent on the
 * same instance. Get clicks log the source and open CreditsActivity with it, while the later
 * button logs, schedules alarms and finishes. CreditDialogManager's showing flag is true only
 * between onResume and onPause.
 */
package com.zalrano.lion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.apps.framework.sub.AlertController;
import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.PayingTypeStore;
import com.tormerio.virtualcurrency.freecredit.CreditDialogController;
import com.tormerio.virtualcurrency.freecredit.CreditDialogManager;
import com.tormerio.virtualcurrency.freecredit.FreeDollarAnalytics;
import com.zalrano.lion.setting.CreditsActivity;
import com.zalrano.lion.setting.CreditsSource;
import com.tormerio.remote.config.RemoteConfigManager;

public class EarnCreditPageActivity extends Activity implements View.OnClickListener{

    private View firstPageLayout;
    private View secondPageLayout;
    private TextView firstPageButton;
    private TextView secondPageButton;
    /**
     * Set by dispatchFromSource; onDestroy checks it to decide whether alerts are turned back on.
     */
    private CreditsSource fromSource;
    /**
     * Only showOutOfAppAlert creates a dialog, and every show method dismisses a visible one
     * first, so a dialog and a page are never on screen together.
     */
    private AlertDialog alertDialog ;
    /**
     * Filled by dispatchFromSource, so it is ready before any click handler passes it to
     * FreeDollarAnalytics.
     */
    String payingType ;

    /**
     * The text from AlertYesButton goes on the negative slot and AlertNoButton on the positive
     * slot, so a slot name does not match its label. setCancelable(false) means the dialog closes
     * only through one of its three buttons.
     */
    private AlertDialog createAlertDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String title =  LionUtils.getFreeDollarText("AlertTitle");
        String msg = LionUtils.getFreeDollarText("AlertContent");
        String yesButtonName = LionUtils.getFreeDollarText("AlertYesButton");
        String noButtonName = LionUtils.getFreeDollarText("AlertNoButton");

        builder.setTitle(title).setMessage(msg).setCancelable(false).setNegativeButton(yesButtonName, new OfferWallClickListener(this,activity));

        builder.setPositiveButton(noButtonName,new DismissAndFinishListener(this));

        builder.setNeutralButton(LionUtils.getFreeDollarText("AlertLaterButton"),new CreditRewardClickListener(this));
        return builder.create();
    }

    /**
     * needSetBg is true only for the out-of-app page source; it uses the second-page background
     * and shows the later button. The in-app source passes false, which uses the later-page
     * background and hides that button. The return value is always true.
     */
    private boolean showSecondPage(boolean needSetBg) {
        if(alertDialog!=null&&alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        secondPageLayout.setVisibility(View.VISIBLE);
        firstPageLayout.setVisibility(View.GONE);
        TextView tvReward = ((TextView)findViewById(R.id.tv_second_page_label));
        tvReward.setText(LionUtils.getFreeDollarText("LaterPageLabel"));
        String buttonName = LionUtils.getFreeDollarText("PageGetButton");
        Logger2.debug("PageGetButton ="+buttonName);
        secondPageButton.setText(buttonName);
        TextView nextButton = (TextView)findViewById(R.id.tv_next_btn_second_page);
        nextButton.setText(LionUtils.getFreeDollarText("PageLaterButton"));
        if(needSetBg) {
            secondPageLayout.setBackgroundResource(R.drawable.freedollar_second_page_background);
            nextButton.setVisibility(View.VISIBLE);
        }else{
            secondPageLayout.setBackgroundResource(R.drawable.freedollar_laterpage_background);
            nextButton.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Runs from both onCreate and onNewIntent, so the shown form always matches the latest intent.
     * Only the two out-of-app sources start an analytics session here, picking the key by
     * Logger2.isDebugging().
     */
    private void dispatchFromSource() {
        fromSource = (CreditsSource) getIntent().getExtras().get("fromWhere");
        Logger2.debug("from = "+fromSource);
        payingType = new PayingTypeStore(this).getPayingType();
        switch (fromSource) {
            case FROM_EARN_FIRST_PAGE:
                FreeDollarAnalytics.logViewed(payingType, "FirstPage");
                showFirstPage();
                break;
            case FROM_EARN_SECOND_PAGE_IN_APP:
                FreeDollarAnalytics.logViewed(payingType, "InAppPage");
                showSecondPage(false);
                break;
            case FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1:
                Analytics.getInstance().startFlurrySession(this, Logger2.isDebugging() ? "YOUR_FLURRY_API_KEY_1" : "YOUR_FLURRY_API_KEY_2");
                FreeDollarAnalytics.logViewed(payingType, "OutOfAppAlert");
                showOutOfAppAlert();
                break;
            case FROM_EARN_SECOND_PAGE_OUT_APP_STYLE2:
                Analytics.getInstance().startFlurrySession(this, Logger2.isDebugging() ? "YOUR_FLURRY_API_KEY_1" : "YOUR_FLURRY_API_KEY_2");
                FreeDollarAnalytics.logViewed(payingType, "OutOfAppPage");
                showSecondPage(true);
                break;
        }
    }

    private boolean showFirstPage() {
        if(alertDialog!=null&&alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        firstPageLayout.setVisibility(View.VISIBLE);
        secondPageLayout.setVisibility(View.GONE);

        String buttonName = LionUtils.getFreeDollarText("PageGetButton");
        Logger2.debug("PageGetButton ="+buttonName);
        firstPageButton.setText(buttonName);

        TextView tvReward = ((TextView)findViewById(R.id.tv_first_page_message));
        tvReward.setText(LionUtils.getFreeDollarText("FirstPageContent"));
        return true;
    }

    /**
     * Both layouts are hidden so only the dialog is visible, and a new dialog replaces the field
     * on each call.
     */
    private boolean showOutOfAppAlert() {
        if(alertDialog!=null&&alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        firstPageLayout.setVisibility(View.GONE);
        secondPageLayout.setVisibility(View.GONE);
        alertDialog = createAlertDialog(this);
        alertDialog.show();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Root-view taps are registered but take no action.
            case R.id.rl_dailog_rootview:
                break;
            case R.id.iv_cancel_first_page:
            case R.id.iv_cancel_second_page:
                Logger2.debug("click cancel button");
                finish();
                break;
            case R.id.tv_enter_offerwall_first_page:
            case R.id.tv_enter_offerwall_second_page:
                // The source is read from the current intent, which onNewIntent keeps up to date,
                // and is forwarded unchanged as "fromWhere".
                CreditsSource source = (CreditsSource)getIntent().getExtras().get("fromWhere");
                FreeDollarAnalytics.logGetClicked(source, payingType);
                Intent intent = new Intent(this, CreditsActivity.class);
                // SINGLE_TOP reuses a CreditsActivity already on top, NEW_TASK allows a start in a
                // new task, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.putExtra("fromWhere",source);
                startActivity(intent);
                Logger2.debug("click enter offerwall");
                finish();
                break;
            case R.id.tv_next_btn_second_page:
                // The count comes from private preferences named after the package and is 0 if it
                // has never been stored. It is logged as livedays together with the same
                // remote-config amount that logGetClicked reads, before the alarms are scheduled
                // and the page closes.
                int showTimes = getSharedPreferences(getPackageName(),0).getInt("pageOutAppShowTimes",0);
                int amount = RemoteConfigManager.getDefault().getInt(0,
                        new String[]{"Application", "Promotion", "OfferWallOptimize", "FreeDollarMonthly", "MaximumDollar"});
                FreeDollarAnalytics.logOutOfAppPageLaterClicked(payingType,amount,showTimes);
                CreditDialogController.scheduleNoClickAlarms(this,true);
                finish();
                break;
        }
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // These flags let a prompt started from outside the app show over the lock screen, dismiss
        // the keyguard, wake the display and keep it on.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.dialog_earn_credit_notify);
        findViewById(R.id.rl_dailog_rootview).setOnClickListener(this);
        findViewById(R.id.iv_cancel_first_page).setOnClickListener(this);
        findViewById(R.id.iv_cancel_second_page).setOnClickListener(this);
        firstPageButton = ((TextView)findViewById(R.id.tv_enter_offerwall_first_page));
        firstPageButton.setOnClickListener(this);
        secondPageButton = ((TextView)findViewById(R.id.tv_enter_offerwall_second_page));
        secondPageButton.setOnClickListener(this);
        findViewById(R.id.tv_next_btn_second_page).setOnClickListener(this);
        firstPageLayout = findViewById(R.id.rl_earn_free_first_page);
        secondPageLayout = findViewById(R.id.rl_earn_free_second_page);
        // This call must come after the views are looked up, because every show method uses the
        // layout and button fields.
        dispatchFromSource();

    }

    @Override
    protected void onDestroy() {
        // Alerts are switched back on only when the page was opened for one of the two out-of-app
        // sources.
        if(fromSource == CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1 ||
                fromSource == CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_STYLE2) {
            AlertController.setShowAlerts(true);
        }
        Logger2.debug("onDestroy() ");
        super.onDestroy();
        if(alertDialog!=null&&alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true without calling super stops the back key from closing the page, so the
        // user leaves only through cancel, get or later.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyUp(keyCode,event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in dispatchFromSource and onClick would still return the
        // first intent and its old source. The log below prints the previous source, because the
        // dispatch has not run yet.
        setIntent(intent);
        Logger2.debug("onNewIntent = "+fromSource);
        dispatchFromSource();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so CreditDialogManager sees the prompt as hidden while it is not in the
        // foreground.
        CreditDialogManager.getInstance().setShowing(false);
    }

    @Override
    protected void onResume() {
        Logger2.debug("onResume() = "+fromSource);
        super.onResume();
        CreditDialogManager.getInstance().setShowing(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Only logs the current source before the default stop handling.
        Logger2.debug("onStop() = "+fromSource);
        super.onStop();
    }


}
