/*
 * Picks a promotional alert by weighted random choice and shows it, no more often than a
 * configured interval allows. updateConfig loads the PromoteAlert section: an interval in minutes
 * and a list of alert maps. showPromoteAlert checks the interval against the last show time stored
 * in Prefs. It then filters alerts by trigger, first launch, date window, region, whether the
 * named package is installed and whether the market is available, and draws one by Weight. The
 * draw records that alert's Market and URLScheme in static fields, which openMarket later uses
 * when a Download button is pressed.
 */
package com.tormerio.alert;

import com.tormerio.analytics.Analytics;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.util.MarketHelper;
import com.tormerio.util.Prefs;
import com.tormerio.usage.UsageStats;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class PromoteAlertManager extends BaseAlert {

    private static PromoteAlertManager instance;
    private List<Map> alerts;
    /**
     * Minutes that must pass after a promote alert is shown before another can appear; 0 means no
     * wait.
     */
    private int minShowInterval;
    /**
     * Set by the last weighted pick and read by openMarket; null until a pick has happened.
     */
    private static String marketPackage = null;
    private static String urlScheme = null;
    private PromoteAlertManager() {
    }
    public static synchronized PromoteAlertManager getInstance() {
        if (instance == null) {
            instance = new PromoteAlertManager();
        }
        return instance;
    }
    /**
     * Blocks showing while the last show time plus the interval is still in the future. Example:
     * with a 30-minute interval and a show 10 minutes ago, the limit lies 20 minutes ahead, so the
     * result is false. For the ApplicationEnd trigger, it also waits while
     * AlertManager.pendingAlert is raised.
     */
    private boolean canShowNow(AlertTrigger trigger) {
        Date lastShowDate=new Date(Prefs.getLong("PromoteAlertLastShownDate"));
        if(lastShowDate!=null){
            // The 60L literal keeps the minutes-to-milliseconds product in long arithmetic.
            lastShowDate.setTime(lastShowDate.getTime()+minShowInterval*60L*1000);
            if(lastShowDate.compareTo(new Date())>0)return false;
        }
        return (trigger != AlertTrigger.ApplicationEnd)||!AlertManager.getInstance().pendingAlert;
    }
    /**
     * Every check must pass, and any exception thrown during them rejects the alert. On first
     * launch, the alert is excluded unless AllowFirstLaunchPromote is set. The alert must also
     * enable the flag matching the trigger (AppStart or AppEnd). The DateStart..DateEnd window is
     * inclusive, and a missing DateEnd rules the alert out. The alert is also dropped when its
     * URLScheme names an installed package or its Market is unavailable.
     */
    private boolean isEligible(Map alertData,AlertTrigger trigger) {
        if(alertData == null)return false;
        Logger2.log("iHSAlertLibrary", "promote alert data is "+alertData);
        try {
            boolean isFirstOpen = UsageStats.getInstance().isFirstLaunch();//is first open
            boolean allowWhenFirstLaunch=ConfigReader.getBoolean(alertData, false,new String[]{"AllowFirstLaunchPromote"});
            if(isFirstOpen && !allowWhenFirstLaunch)return false;
            boolean appStart=ConfigReader.getBoolean(alertData,false,new String[]{"AppStart"});
            boolean appEnd=ConfigReader.getBoolean(alertData,false,new String[]{"AppEnd"});
            if(!((trigger==AlertTrigger.ApplicationStart&&appStart)||(trigger==AlertTrigger.ApplicationEnd&&appEnd)))return false;
            Date start=ConfigReader.getDate(alertData,new Date(0),new String[]{"DateStart"});
            Date end=  ConfigReader.getDate(alertData,new Date(0),new String[]{"DateEnd"});
            Date nowDate=new Date();
            if(nowDate.compareTo(start)<0||nowDate.compareTo(end)>0)return false;
            String country=Locale.getDefault().getCountry();
            List filter=ConfigReader.getList(alertData, "RegionFilter");
            if(filter!=null){
                if(!filter.contains(country)){
                    Logger2.log("iHSAlertLibrary", "regionfilterkey");
                    return false;
                }
            }
            filter=ConfigReader.getList(alertData, "RegionException");
            if(filter!=null){
                if(filter.contains(country)){
                    Logger2.log("iHSAlertLibrary", "regionexceptionkey");
                    return false;
                }
            }
            String urlScheme=ConfigReader.getString(alertData, "URLScheme");
            if(AppContext.isPackageInstalled(urlScheme)){
                Logger2.log("iHSAlertLibrary", "installed app");
                return false;
            }
            String market= ConfigReader.getString(alertData, "Market");
            if(!MarketHelper.getInstance().isMarketAvailable(AppContext.appContext, market)) {
                Logger2.log("iHSAlertLibrary", "not market existed");
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        Logger2.log("iHSAlertLibrary", "isAlertEligibleToShow return true");
        return true;
    }
    /**
     * Sums Weight over the eligible alerts, draws an integer in [0, total), and walks a running
     * sum until the sum exceeds the draw. Example: weights 1 and 3 give a total of 4. A draw of 0
     * picks the first alert, and draws 1 to 3 pick the second, so each alert wins weight/total of
     * the time. A zero-weight alert stays in the list, but its slice is empty.
     */
    private Map pickWeightedAlert(AlertTrigger trigger) {
        int totalWeight = 0;
        List eligibleAlertsList = new ArrayList();
        for(int i =0;i<alerts.size();i++){
            Map alert=alerts.get(i);
            if(isEligible(alert,trigger)){
                eligibleAlertsList.add(alert);
                int weight=ConfigReader.getInt(alert,0,new String[]{"Weight"});
                totalWeight+=weight;
            }
        }
        // Returns null when no alert is eligible or all weights are zero. This happens before
        // nextInt, which rejects a bound of 0.
        if(eligibleAlertsList.size() == 0 || totalWeight == 0)return null;		//Avoid divided zero.

        Map pickedAlert = null;
        Random random=new Random();
        int randomWeight=random.nextInt(totalWeight);
        int weightTotal = ConfigReader.getIntValue((Map) eligibleAlertsList.get(0), "Weight");
        int idx = 0;

        while(idx < eligibleAlertsList.size()-1 && randomWeight >= weightTotal){
            weightTotal += ConfigReader.getInt((Map) eligibleAlertsList.get(idx + 1), 0, new String[]{"Weight"});
            idx ++;
        }
        pickedAlert = (Map) eligibleAlertsList.get(idx);
        if(pickedAlert != null){
            marketPackage = (String) pickedAlert.get("Market");
            urlScheme = (String) pickedAlert.get("URLScheme");
        }
        return pickedAlert;
    }
    /**
     * Replaces the alert list and interval wholesale. A missing PromoteAlert section or Alerts
     * list leaves an empty list and an interval of 0. updateConfig must run once before
     * showPromoteAlert, which iterates this list.
     */
    public void updateConfig(Map configData) {
        alerts=null;
        Map promoteAlert= ConfigReader.getMap(configData, "PromoteAlert");
        if(promoteAlert!=null){
            minShowInterval=ConfigReader.getInt(promoteAlert,0,new String[]{"MinimumShowInterval"});
            alerts= ConfigReader.getList(promoteAlert, "Alerts");
        }
        if(alerts==null){
            alerts=new ArrayList<Map>();
            minShowInterval=0;
        }
    }

    public void openMarket(){
        MarketHelper.getInstance().openMarketPage(AppContext.activityContext, marketPackage, urlScheme);
    }

    public void clearAlerts(){
        if(alerts!=null){
            alerts.clear();
        }
    }
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Only the ApplicationStart trigger is used here, so the pendingAlert condition in canShowNow
     * is always passed. The last-shown time is stored only when the dialog was valid and shown, so
     * a rejected alert does not start the interval.
     */
    public AlertDialogView showPromoteAlert(){
        AlertDialogView promoteAlertDialog= null;
        if (canShowNow(AlertTrigger.ApplicationStart)){
            Map alertData=pickWeightedAlert(AlertTrigger.ApplicationStart);
            if(alertData!=null){
                Analytics.getInstance().logEvent("HSPromoteAlert_Showed");
                Analytics.getInstance().sendCategoryEvent("iHandyAlerts_Events", "iHandyAlerts_PromoteAlert_Showed", AppContext.appContext.getPackageName(), null);
                promoteAlertDialog=createAndShow(alertData, AlertType.HSPromoteAlert);
                if(promoteAlertDialog!=null) {
                    Prefs.putLong("PromoteAlertLastShownDate", new Date().getTime());
                }
            }
        }
        return promoteAlertDialog;
    }
}
