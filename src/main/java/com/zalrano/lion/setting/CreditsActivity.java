/*
 * Runs the credits screen: it shows the balance, offers video and offer-wall rewards, and starts
 * credit purchases. onCreate and onNewIntent read the "fromWhere" source, log entry statistics
 * and, for earn sources, open the offer wall straight away; the pendingCreditQuery flag set then,
 * or by a reward tap, makes the next onStart post CreditsRefreshRunnable 2 s later. The balance
 * text follows CurrencyManager through the BalanceListener registration made in onCreate and
 * dropped in onDestroy, and purchase results arrive through PurchaseListener.
 */
package com.zalrano.lion.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.hitalkphone.hitalk.R;
import com.tormerio.analytics.Analytics;
import com.tormerio.apps.framework.sub.FrameworkApp;
import com.tormerio.app.BaseActivity;
import com.tormerio.app.NotificationCenter;
import com.tormerio.iap.purchase.PurchaseInfo;
import com.tormerio.iap.purchase.PurchaseListener;
import com.tormerio.iap.purchase.PurchaseResult;
import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.rewards.RewardsManager;
import com.tormerio.virtualcurrency.api.BalanceListener;
import com.tormerio.virtualcurrency.api.CurrencyManager;
import com.tormerio.virtualcurrency.VirtualCurrencyImpl;
import com.tormerio.virtualcurrency.PayingTypeStore;
import com.tormerio.virtualcurrency.billing.PaymentChannel;
import com.tormerio.virtualcurrency.billing.PaymentStats;
import com.tormerio.virtualcurrency.freecredit.CreditDialogController;
import com.tormerio.virtualcurrency.freecredit.CreditDialogManager;
import com.tormerio.virtualcurrency.freecredit.FreeDollarAnalytics;
import com.zalrano.lion.HiTalkApplication;
import com.zalrano.lion.LionUtils;
import com.zalrano.lion.MainActivity;
import com.zalrano.lion.NotificationHelper;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.PhoneEngine;

import java.util.HashMap;

public class CreditsActivity extends BaseActivity implements
        View.OnClickListener,  PurchaseListener, BalanceListener {
    /**
     * Static, so it is shared across instances. It is set in onResume and cleared in onPause.
     */
    private static boolean resumed = false;
    TextView creditsText;
    /**
     * Set by an accepted video or offer-wall tap; while true, further taps on either button are
     * ignored.
     */
    boolean clickPending;
    /**
     * Asks the next onStart to post a credit refresh; onStart clears it, so each setting schedules
     * one refresh.
     */
    boolean pendingCreditQuery;
    private PurchaseDialogController creditsManager;
    private View purchaseButton;
    private Runnable resetClickRunnable = new CreditsResetRunnable(this);
    public static boolean isScreenResumed() {
        return resumed;
    }
    /**
     * Reads the source from getIntent(), so onNewIntent must call setIntent first. Every source is
     * logged as an entry, the out-of-app notification source also logs a notification click, and
     * the five earn sources set pendingCreditQuery and open the offer wall without a tap.
     */
    private void handleIntent() {
        Intent intent = this.getIntent();
        Bundle params = intent.getExtras();
        CreditsSource from = (CreditsSource) params.get("fromWhere");
        Logger2.debug("from = " + from);
        PayingTypeStore payingTypeStore = new PayingTypeStore(this);

        String payingType = payingTypeStore.getPayingType();
        if (from == CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_NOTIFICATION) {
            FreeDollarAnalytics.logNotificationGetClicked(payingType);
        }
        PaymentStats.logGetCreditsEntered(from, payingType);
        if (from == CreditsSource.FROM_EARN_FIRST_PAGE || from == CreditsSource.FROM_EARN_SECOND_PAGE_IN_APP ||
            from == CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_STYLE2 || from == CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_NOTIFICATION ||
            from == CreditsSource.FROM_EARN_SECOND_PAGE_OUT_APP_STYLE1) {
            pendingCreditQuery = true;
            showOfferwall();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        Bundle params = intent.getExtras();
        CreditsSource from = (CreditsSource) params.get("fromWhere");
        LionUtils.startCallIfActive(this);
        // Uses the username of the first TEL address of the current account as the rewards
        // placement; with no account the placement is left as it was.
        if (PhoneEngine.getInstance().getAccountService().getAccount() != null){
            AccountInfo accountInfo =(AccountInfo)PhoneEngine.getInstance().getAccountService().getAccount().getAddresses(AddressType.TEL).get(0);
            RewardsManager.getInstance().setPlacement(accountInfo.getUsername());
        }
        NotificationCenter.getInstance().addObserver(FrameworkApp.reportMarketInfo());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_credits);
        creditsText = (TextView) this.findViewById(R.id.credits_number);
        // Two decimals, so a balance of 3.5 shows as "3.50".
        creditsText
                .setText(String.format("%.2f", CurrencyManager.peekInstance().getBalance()));
        CurrencyManager.peekInstance().addBalanceListener(this);

        // After a first call the screen acts as a finishing step: back is hidden, a Done button in
        // the title bar wrapper finishes the activity, and a zero balance swaps the balance views
        // for a welcome image and no-credits text.
        if (from == CreditsSource.FROM_FIRST_CALL_END) {
            findViewById(R.id.ll_back).setVisibility(View.GONE);
            TextView doneButton = (TextView) findViewById(R.id.titlebar_done_button);
            findViewById(R.id.titlebar_button_3).setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            findViewById(R.id.titlebar_button_3_wrapper).setOnClickListener(
                    this);
            float creditMoney = CurrencyManager.peekInstance().getBalance();
            // Only an exact 0.0 balance triggers the welcome layout; any other amount keeps the
            // balance views.
            if(creditMoney == 0.0F){
                findViewById(R.id.credits_info).setVisibility(View.GONE);
                findViewById(R.id.credit_balance).setVisibility(View.GONE);
                findViewById(R.id.welcome_hitalk_iv).setVisibility(View.VISIBLE);
                findViewById(R.id.credits_description_tv).setVisibility(View.GONE);
                findViewById(R.id.no_credits_description_tv).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.titlebar_button_3_wrapper).setVisibility(View.VISIBLE);
        } else {
            TextView mainTitle = (TextView) this.findViewById(R.id.titlebar_main_text);
            mainTitle.setText(this.getString(R.string.credits_credits));
            findViewById(R.id.ll_back).setOnClickListener(this);
        }
        purchaseButton = findViewById(R.id.credit_purchase_credits);
        purchaseButton.setOnClickListener(this);

        // Badge type 1 selects the free image and any other value the hot one; the offer-wall
        // button below follows the same rule.
        int videoBadgeType = RemoteConfigManager.getDefault().getCount("Application", "GetCreditsButton", "Video", "VideoButtonBadgeType");
        Logger2.info("badge type is: " + videoBadgeType);
        String videoButtonDescription = LionUtils.getLocalizedString("Application", "GetCreditsButton", "Video", "VideoButtonContent");
        ImageView videoButton= (ImageView) this.findViewById(R.id.credits_video);
        TextView videoDesciption = (TextView)this.findViewById(R.id.credits_video_text);
        videoDesciption.setText(videoButtonDescription);
        videoButton.setImageResource(videoBadgeType == 1 ? R.drawable.btn_credit_free_selector : R.drawable.btn_credit_hot_selector);
        videoButton.setOnClickListener(this);

        int offerwallBadgeType = RemoteConfigManager.getDefault().getCount("Application", "GetCreditsButton", "OfferWall", "OfferButtonBadgeType");
        Logger2.info("badge type is: " + offerwallBadgeType);
        String offerwallButtonDescription = LionUtils.getLocalizedString("Application", "GetCreditsButton", "OfferWall", "OfferButtonContent");
        ImageView offerwallButton= (ImageView) this.findViewById(R.id.credits_offerwall);
        TextView offerwallDesciption = (TextView)this.findViewById(R.id.credits_offerwall_text);
        offerwallDesciption.setText(offerwallButtonDescription);
        offerwallButton.setImageResource(offerwallBadgeType == 1 ? R.drawable.btn_credit_free_selector : R.drawable.btn_credit_hot_selector);
        offerwallButton.setOnClickListener(this);

        // It is the callback for non-Google purchases, and onDestroy dismisses its dialogs.
        creditsManager= new PurchaseDialogController(this);
        handleIntent();
    }

    /**
     * When true at an onStart that has a pending credit query, dialog 1 (the next-video prompt) is
     * shown once and the flag is cleared.
     */
    boolean showNextVideoDialog = false;
    final void showVideo() {
        Logger2.debug("show video");
        RewardsManager.getInstance().showVideo(this, new VideoAdListener(this));
    }

    private void showOfferwall() {
        Logger2.debug("show offerwall");
        RewardsManager.getInstance().showOfferWall(this, new OfferWallListener(this));
        // Only if the earn dialog has already been shown: pending alarms are cancelled, the "yes"
        // alarms scheduled, and the offer-wall notification removed.
        if (CreditDialogController.isEarnDialogShown(this)) {
            CreditDialogManager.getInstance().cancelAlarms();
            CreditDialogManager.getInstance().scheduleYesAlarms();
            NotificationHelper.getInstance().cancelOfferWallNotification();
        }

    }

    @Override
    public void onBalanceChanged(float balance) {
        // The view update goes through runOnUiThread because views may only be touched on the UI
        // thread; it runs at once when already there.
        runOnUiThread(new UpdateBalanceTextRunnable(this));
    }

    public void showDialogSafely(int dialogId) {
        // Skips when the activity is finishing, so no dialog is attached to a window that is going
        // away.
        if (!isFinishing()) {
            showDialog(dialogId);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            // Id 1 can only be closed with its buttons: "later" goes to DismissDialogListener and
            // "now" to ConfirmClickListener. Id 2 shows the flurryad_failed message and may be
            // cancelled; other ids go to the superclass.
            case 1 :
                dialog = new AlertDialog.Builder(this).setMessage(R.string.next_video).setCancelable(false)
                        .setNeutralButton(R.string.view_video_later, new DismissDialogListener(this))
                        .setPositiveButton(R.string.view_video_now, new ConfirmClickListener(this)).create();
                break;
            case 2 :
                dialog = new AlertDialog.Builder(this).setMessage(R.string.flurryad_failed).setCancelable(true)
                        .setNeutralButton(android.R.string.ok, new CreditsDismissListener(this)).create();
                break;
            default :
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    @Override
    protected void onDestroy() {
        Logger2.info("onDestroy");
        // Pairs with addBalanceListener in onCreate so CurrencyManager drops its reference to this
        // activity.
        CurrencyManager.peekInstance().removeBalanceListener(this);
        creditsManager.dismissDialogs();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // When the main screen is visible, Back first opens MainActivity; super.onKeyUp
                // still handles the key either way.
                if (HiTalkApplication.getInstance().isMainVisible()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger2.debug("onNewIntent()");
        // setIntent must come before handleIntent, which reads getIntent(); otherwise the old
        // extras would be handled again.
        setIntent(intent);
        handleIntent();
        LionUtils.startCallIfActive(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        Logger2.info("onPause");
        // Re-enables the purchase button that a non-Google purchase tap disables.
        purchaseButton.setEnabled(true);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        Logger2.info("onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger2.info("onStart");
        // Because handleIntent runs in onCreate, a launch from an earn source consumes the flag at
        // its first onStart; a reward tap sets it again, and the next onStart, such as after
        // another screen covered this one, posts another refresh.
        if (pendingCreditQuery) {
            if (showNextVideoDialog) {
                showDialogSafely(1);
                showNextVideoDialog = false;
            }
            Logger2.info("trigger query credit");
            new Handler().postDelayed(new CreditsRefreshRunnable(this), 2 * 1000);
            pendingCreditQuery = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onResult(PurchaseResult result, PurchaseInfo purchaseInfo) {
        // Every purchase result, whatever its outcome, refreshes the credits view on the UI
        // thread.
        runOnUiThread(new UpdateCreditsViewRunnable(this));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.credits_offerwall:
                Analytics.getInstance().logEvent("GetCredits_OfferBtn_Clicked");
                // An accepted tap also posts resetClickRunnable 2 s later and marks a credit query
                // pending for the next onStart.
                if (!clickPending) {
                    clickPending = true;
                    Handler handler = new Handler();
                    handler.postDelayed(resetClickRunnable, 2 * 1000);
                    pendingCreditQuery = true;
                    showOfferwall();
                }
                break;
            case R.id.credits_video:
                Analytics.getInstance().logEvent("GetCredits_VideoBtn_Clicked");
                if (!clickPending) {
                    clickPending = true;
                    Handler handler = new Handler();
                    handler.postDelayed(resetClickRunnable, 2 * 1000);
                    pendingCreditQuery = true;
                    showVideo();
                }
                break;

            case R.id.credit_purchase_credits:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("From", "GetCredits");
                Analytics.getInstance().logEventWithParams("GetCredits_PurchaseBtn_Clicked", params);
                PaymentChannel payment = VirtualCurrencyImpl.peekInstance().getFortumoManager();
                // The GOOGLE channel uses CreditsPurchaseDialog; any other channel starts a
                // purchase directly with the debug or release string pair and creditsManager as
                // callback, and the button stays disabled until onPause.
                if (payment == PaymentChannel.GOOGLE) {
                    new CreditsPurchaseDialog(this).showPurchaseDialog();
                } else {
                    String fortumoInappID = Logger2.isDebugMode() ? "YOUR_FORTUMO_SERVICE_ID_DEV" : "YOUR_FORTUMO_SERVICE_ID";
                    String fortumoSecret = Logger2.isDebugMode() ? "YOUR_FORTUMO_SECRET_DEV" : "YOUR_FORTUMO_SECRET";
                    VirtualCurrencyImpl
                            .peekInstance()
                            .purchase(
                                    fortumoInappID,
                                    fortumoSecret,
                                    true,
                                    getString(R.string.fortumo_purchase_dialog_title),
                                    getString(R.string.fortumo_purchase_dialog_productname),
                                    creditsManager);
                    purchaseButton.setEnabled(false);
                }
                break;

            // Only given a listener in the first-call-end layout, where it acts as Done.
            case R.id.titlebar_button_3_wrapper:
                this.finish();
                break;

            case R.id.ll_back:
                // Opens MainActivity first when it is visible, then finishes, matching the Back
                // key in onKeyUp.
                if (HiTalkApplication.getInstance().isMainVisible()) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                this.finish();
                break;

            default :
                break;
        }
    }
}
