/*
 * Builds a modal alert dialog from a configuration map and runs the configured action when one of
 * its buttons is pressed. A constructor reads the localized Title and Body, requires an Actions
 * list, and binds each action, in order, to one dialog button slot. show() then tags each button
 * with its action index, and onClick reads that tag to pick the action map for handleAction.
 * handleAction is static and can run without a dialog: it logs analytics named after
 * AlertManager.currentType, then opens the store, a URL or an email composer and updates
 * AlertManager flags that govern later alerts.
 */
package com.tormerio.alert;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tormerio.analytics.Analytics;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.util.MarketHelper;
import com.tormerio.remote.config.RemoteConfigManager;

import java.util.List;
import java.util.Map;

public class AlertDialogView extends AlertDialog implements DialogInterface.OnClickListener {
    /**
     * Action maps from the Actions config; entry i drives the button in slot buttonIds[i].
     */
    private List actions;
    /**
     * Dialog button slots in the order actions are bound to them. Both constructors reassign all
     * three slots, so an alert can carry at most three actions; a fourth would index past this
     * array.
     */
    private int[] buttonIds={-2,-3,-1};
    /**
     * The dialog is still fully built when this is set; isValid() lets the caller decide not to
     * show it.
     */
    private boolean invalid=false;

    // an alert without title or body is not shown
    public boolean isValid() {
        return !invalid;
    }
    /**
     * Default-theme constructor: the first action goes on the negative button, the second on
     * neutral and the third on positive. A missing Actions list throws a RuntimeException after
     * logging.
     */
    public AlertDialogView(Context context,Map alertData,AlertListener2 listener) {
        super(context);
        String title=AlertManager.getLocalizedValue(alertData, "Title");
        String body= AlertManager.getLocalizedValue(alertData, "Body");
        if(title==null||body==null)invalid=true;
        actions= ConfigReader.getList(alertData, "Actions");
        if(actions==null) {
            Logger2.log("lost alert actions configure.");
            throw new RuntimeException("You must configure the alert actions.");
        }
        setIcon(AlertManager.getInstance().getAlertVersion());
        setTitle(title);
        setMessage(body);
        setCancelable(false);	// we don't respect back buton anyway
        buttonIds[0]=AlertDialog.BUTTON_NEGATIVE;
        buttonIds[1]=AlertDialog.BUTTON_NEUTRAL;
        buttonIds[2]=AlertDialog.BUTTON_POSITIVE;
        for (int i=0;i< actions.size();i++){
            String text= AlertManager.getLocalizedValue((Map)actions.get(i),"Text");
            Logger2.log("iHSAlertLibrary", "button title="+text);
            // Every button shares this dialog as its listener; onClick recovers which action to
            // run from the tag that show() puts on the button.
            setButton(buttonIds[i], text,this);
        }
    }

    /**
     * 	constructor for android ICS and later.
     * */
    @SuppressLint("InlinedApi")
	public AlertDialogView(Context context,Map alertData,AlertListener2 listener,String magic) {
        // BaseAlert calls this overload on API 14 and later; it uses the Holo dark theme.
        super(context, android.app.AlertDialog.THEME_HOLO_DARK);
        String title=AlertManager.getLocalizedValue(alertData, "Title");
        String body= AlertManager.getLocalizedValue(alertData, "Body");
        if(title==null||body==null)invalid=true;
        actions= ConfigReader.getList(alertData, "Actions");
        if(actions==null) {
            Logger2.log("lost alert actions configure.");
            throw new RuntimeException("You must configure the alert actions.");
        }
        setIcon(AlertManager.getInstance().getAlertVersion());
        setTitle(title);
        setMessage(body);
        setCancelable(false);
        Logger2.log("os version="+Build.VERSION.SDK_INT+", icecream="+Build.VERSION_CODES.ICE_CREAM_SANDWICH);
        // The order is reversed relative to the other constructor: the first action lands on the
        // positive button and the third on negative.
        buttonIds[0]=AlertDialog.BUTTON_POSITIVE;
        buttonIds[1]=AlertDialog.BUTTON_NEUTRAL;
        buttonIds[2]=AlertDialog.BUTTON_NEGATIVE;
        for (int i=0;i< actions.size();i++){
            String text= AlertManager.getLocalizedValue((Map)actions.get(i),"Text");
            Logger2.log("iHSAlertLibrary", "button title="+text);
            setButton(buttonIds[i], text,this);
        }
        Logger2.log("iHSAlertLibrary", "hsalertview create end");
    }

    /**
     * Opens an email composer addressed to the HateEmail address from remote config, with subject
     * and body also read from remote config and defaulting to empty. Nothing happens when no
     * address is configured, and any exception is logged instead of propagating.
     */
    private static void sendHateEmail(Context context,String reason,String message,String screen) {
        try{
            String email=RemoteConfigManager.getInstance().getText("Application", "HateEmail", "EmailAddress");
            if (!TextUtils.isEmpty(email)){
                Uri uri=Uri.parse("mailto:"+email);
                Intent intent=new Intent(Intent.ACTION_SENDTO,uri);
                String emailSubject=RemoteConfigManager.getInstance().getString("", new String[]{"Application","HateEmail","EmailTitle"});
                String emailContents=RemoteConfigManager.getInstance().getString("", new String[]{"Application", "HateEmail","EmailContents"});
                intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                intent.putExtra(Intent.EXTRA_TEXT, emailContents);
                Logger2.log("ihsinit", "emailTo(url) email to is "+uri.toString());
                // NEW_TASK is needed because handleAction passes the application context, not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }catch(Exception e){
            Logger2.logError(e.getLocalizedMessage());
        }
    }
    /**
     * Launches a viewer for the URL from the activity context held in AppContext. pendingAlert is
     * set here only if the launch did not throw; failures are logged.
     */
    private static void openUrl(String url) {
        try{
            Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            AppContext.activityContext.startActivity(intent);
            AlertManager.getInstance().pendingAlert=true;
        }catch (Exception e){
            Logger2.logError(e.getLocalizedMessage());
        }
    }
    /**
     * Runs one action map, turning its Type into a ButtonAction; a missing Type reads as 0. Before
     * the switch, every call turns off the RateAlertManager2 prompt and the exit alert, whatever
     * the action.
     */
    public static void handleAction(Map action){
        ButtonAction ba=ButtonAction.fromCode( ConfigReader.getInt(action, 0, new String[]{"Type"}));
        AlertManager am= AlertManager.getInstance();
        RateAlertManager2.getInstance().setShouldShow(false);
        am.exitAlertEnabled=false;
        String logEvtHead = "";
        String logCategoryHead = "";
        // Picks the analytics name prefixes from the alert type being shown. Both rate variants
        // share the Rate names. Any other type leaves both prefixes empty, so an event is then
        // logged as, for example, "_RateButton_Clicked".
        switch (AlertManager.currentType) {
            case HSExitAlert:
                logEvtHead = "HSExitAlert";
                logCategoryHead = "ExitAlert";
                break;
            case HSPromoteAlert:
                logEvtHead = "HSPromoteAlert";
                logCategoryHead = "PromoteAlert";
                break;
            case HSMessageAlert:
                logEvtHead = "HSMessageAlert";
                logCategoryHead = "MessageAlert";
                break;
            case HSUpdateAlert:
                logEvtHead = "HSUpdateAlert";
                logCategoryHead = "UpdateAlert";
                break;
            case HSRateAlert:
            case HSCustomRateAlert:
                logEvtHead = "HSRateAlert";
                logCategoryHead = "RateAlert";
                break;
            case HSFirstLauncherAlert:
                logEvtHead = "HSFirstLauncherAlert";
                logCategoryHead = "FirstLauncherAlert";
                break;
            default:
                break;
        }
        Analytics analytics = Analytics.getInstance();
        switch (ba){
            // Suppresses rate prompts permanently without opening anything.
            case DoNotRate:
                am.canShowExitRateAlert=false;
                am.disableRateAlertForever();
                break;
            case Rate:
                // With an EngagementID, the app is told by a broadcast whose extra name comes from
                // AlertManager, and the ID is also attached to the analytics event. Without one,
                // only the plain event is logged.
                String engagementId = ConfigReader.getString(action, (String) null, new String[]{"EngagementID"});
                Logger2.log("engagement id is " + engagementId);
                if (TextUtils.isEmpty(engagementId)) {
                    analytics.logEvent(logEvtHead + "_RateButton_Clicked");
                } else {
                    Logger2.log("send broadcast to APP");
                    Intent intent = new Intent("alert.ratebutton.clicked.ACTION");
                    intent.putExtra(am.getRateButtonClickedId(), engagementId);
                    AppContext.appContext.sendBroadcast(intent);
                    analytics.logEventWithPairs(logEvtHead + "_RateButton_Clicked", "EngagementID", engagementId);
                }
                analytics.sendCategoryEvent("iHandyAlerts_Events", "iHandyAlerts_" + logCategoryHead + "_RateButton_Clicked", AppContext.appContext.getPackageName(), null);
                // Opening the store leaves the app, so pendingAlert is raised and further rate
                // prompts are disabled, as in HateAndEmailTo.
                MarketHelper.getInstance().openRatePage(AppContext.activityContext);
                am.pendingAlert=true;
                am.canShowExitRateAlert=false;
                am.disableRateAlertForever();
                break;
            case GoToURL:
                analytics.logEvent(logEvtHead + "_GoToURLButton_Clicked");
                analytics.sendCategoryEvent("iHandyAlerts_Events", "iHandyAlerts_" + logCategoryHead + "_GoToURLButton_Clicked", AppContext.appContext.getPackageName(), null);
                // The URL value goes through String.valueOf. pendingAlert is set here even if
                // openUrl failed.
                openUrl(String.valueOf(action.get("URL")));
                am.pendingAlert=true;
                break;
            case HateAndEmailTo:
                analytics.logEvent(logEvtHead + "_HateAndEmailToButton_Clicked");
                analytics.sendCategoryEvent("iHandyAlerts_Events", "iHandyAlerts_" + logCategoryHead + "_HateAndEmailToButton_Clicked", AppContext.appContext.getPackageName(), null);
                sendHateEmail(AppContext.appContext, am.getMessageId(), am.getUpdateId(), am.getPromoteId());
                am.pendingAlert=true;
                am.canShowExitRateAlert=false;
                am.disableRateAlertForever();
                break;
            case Download:
                analytics.logEvent(logEvtHead + "_DownloadButton_Clicked");
                analytics.sendCategoryEvent("iHandyAlerts_Events", "iHandyAlerts_" + logCategoryHead + "_DownloadButton_Clicked", AppContext.appContext.getPackageName(), null);
                // Opens the store page for the Market and URLScheme that PromoteAlertManager
                // stored when it last picked an alert.
                PromoteAlertManager.getInstance().openMarket();
                am.pendingAlert=true;
                break;
            default:
                break;
        }
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is a button slot constant; the Integer tag that show() stored on that button gives
        // the matching index into actions.
        int idx=(Integer)getButton(which).getTag();
        handleAction((Map)actions.get(idx));
    }

    @Override
    public void show() {
        // Tags are set after super.show() because AlertDialog creates its buttons when first
        // shown; before that, getButton returns null.
        super.show();
        for(int i=0;i< actions.size();i++){
            getButton(buttonIds[i]).setTag(i);
        }
    }
}
