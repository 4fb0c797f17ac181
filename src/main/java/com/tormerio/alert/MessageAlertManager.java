/*
 * Keeps a persisted set of message alerts keyed by ID and shows the highest-ranked one that
 * currently applies. updateAlerts reloads the cached set stored under the static cacheKey, then
 * merges the MessageAlert section of new config into it, keeping each alert's HasShown flag across
 * updates. showTopAlert scans the set for eligible alerts, marks the winner as shown and saves the
 * set under cacheKey before the dialog is built.
 */
package com.tormerio.alert;

import com.tormerio.analytics.Analytics;
import com.tormerio.util.AppContext;
import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.util.PlistParser;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MessageAlertManager extends BaseAlert {
    private Map localAlerts;
    private static MessageAlertManager instance;
    public static String cacheKey = null;

    private MessageAlertManager(){

    }
    /**
     * Orders two alerts by Priority, then by DateStart, both defaulting to 0 or the epoch.
     * Example: priorities 2 and 5 give -3, so the priority-5 alert ranks higher. With equal
     * priorities, the alert with the later start ranks higher.
     */
    private int comparePriority(Map a1,Map a2){
        int p1=ConfigReader.getInt(a1,0,new String[]{"Priority"});
        int p2=ConfigReader.getInt(a2, 0, new String[]{"Priority"});
        if(p1==p2){
            Date d1=ConfigReader.getDate(a1,new Date(0),new String[]{"DateStart"});
            Date d2=ConfigReader.getDate(a2, new Date(0), new String[]{"DateStart"});
            return d1.compareTo(d2);
        }else return p1-p2;
    }
    public static synchronized MessageAlertManager getInstance() {
        if (instance == null) {
            instance = new MessageAlertManager();
        }
        return instance;
    }
    /**
     * Makes the local set mirror the remote one, carrying over HasShown from each local copy; an
     * alert new to the device starts with HasShown false. If a local copy has no HasShown key,
     * whatever the remote map holds is kept. An empty or null remote map returns the local set
     * untouched and unsaved, so cached alerts survive a config without a MessageAlert section.
     */
    private Map mergeRemoteAlerts(Map remoteAlerts){
        Logger2.log("message alert local alerts data is "+localAlerts);
        Logger2.log("message alert remot alerts data is "+remoteAlerts);
        if(remoteAlerts==null||remoteAlerts.isEmpty())return localAlerts;
        // remove the alerts which not exists at remote
        Iterator it=localAlerts.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry= (Map.Entry)it.next();
            if(!remoteAlerts.containsKey(entry.getKey()))it.remove();
        }
        Logger2.log("start finding showing alert now.");
        Set<String> alertIds=remoteAlerts.keySet();
        for(String alertId:alertIds){
            Logger2.log("alert key is "+alertId);
            Map remoteAlert= ConfigReader.getMap(remoteAlerts,alertId);
            Map localAlert=ConfigReader.getMap(localAlerts,alertId);
            Logger2.log("local alert data is "+localAlert);
            Logger2.log("remot alert data is "+remoteAlert);
            // A fresh map, so the flags written into it do not change the remote config map
            // itself.
            Map alertData=new HashMap(remoteAlert);
            if(localAlert!=null){
                if(localAlert.containsKey("HasShown")) {
                    alertData.put("HasShown", localAlert.get("HasShown"));
                    Logger2.log("SET has show TRUE ");
                }
            }else{
                alertData.put("HasShown",false);
                Logger2.log("SET has show FALSE ");
            }
            localAlerts.put(alertId,alertData);
        }
        PlistParser.savePlist((HashMap)localAlerts, cacheKey);
        return localAlerts;
    }
    /**
     * An alert without an ID key never qualifies. The current time must lie within
     * DateStart..DateEnd inclusive; a missing DateEnd defaults to the epoch, so such an alert
     * never qualifies. When RegionFilter is given, the device country must be in it, and the
     * country must not be in RegionException.
     */
    private boolean isEligible(Map alert){
        if(alert==null)return false;
        if(!alert.containsKey("ID"))return false;
        // skip alerts already shown unless they are marked to always show
        boolean hasShown=ConfigReader.getBoolean(alert,false,new String[]{"HasShown"});
        boolean alwaysShow=ConfigReader.getBoolean(alert,false,new String[]{"AlwaysShow"});
        if(hasShown&&!alwaysShow)return false;

        Date start=ConfigReader.getDate(alert,new Date(0),new String[]{"DateStart"});
        Date end=ConfigReader.getDate(alert, new Date(0), new String[]{"DateEnd"});
        Date nowDate=new Date();
        if(nowDate.compareTo(start)>=0&&nowDate.compareTo(end)<=0){
            String country=Locale.getDefault().getCountry();
            List filter=ConfigReader.getList(alert, "RegionFilter");
            if(filter==null||filter.contains(country)){
                filter=ConfigReader.getList(alert,"RegionException");
                if(filter==null||!filter.contains(country)){
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Keeps the alert that compares highest. When both priority and start date tie, the first
     * alert met in HashMap iteration order stays. The winner's HasShown is set and saved here,
     * before any dialog is created, so it counts as shown even if createAndShow later rejects it.
     */
    private Map pickTopAlert(){
        if(localAlerts==null||localAlerts.isEmpty())return null;
        // go through and pick the high priority alert
        Map topAlert=null;
        Iterator it=localAlerts.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry=(Map.Entry)it.next();
            Map curAlert=(Map)entry.getValue();
            if(isEligible(curAlert)){
                if(topAlert==null||comparePriority(topAlert,curAlert)<0)topAlert=curAlert;
            }
        }
        if(topAlert!=null) {
            topAlert.put("HasShown", true);
            PlistParser.savePlist((HashMap)localAlerts, cacheKey);
            Logger2.log("iHSAlertLibrary", "Top message alert data is " + topAlert.toString());
        }
        return topAlert;
    }
    /**
     * Empties the map currently held, then replaces it with the cached copy, or with a new empty
     * map when nothing is stored.
     */
    private void loadLocalAlerts(){
        clearAlerts();
        localAlerts=PlistParser.loadPlist(cacheKey);
        if(localAlerts==null)localAlerts=new HashMap();
    }
    public void updateAlerts(Map alertsData){
        loadLocalAlerts();
        Map messageAlert= ConfigReader.getMap(alertsData, "MessageAlert");
        if(messageAlert==null)mergeRemoteAlerts(new HashMap());
        else {
            mergeRemoteAlerts(messageAlert);
        }
    }
    public void clearAlerts(){
        if(localAlerts!=null){
            localAlerts.clear();
        }
    }
    /**
     * Returns null when nothing is eligible or the dialog is invalid. The Showed events are logged
     * before createAndShow, so they fire even for an alert that turns out invalid.
     */
    public AlertDialogView showTopAlert(){
        Map topAlert=pickTopAlert();
        if(topAlert==null||topAlert.isEmpty())return null;
        Analytics.getInstance().logEvent("HSMessageAlert_Showed");
        Analytics.getInstance().sendCategoryEvent("iHandyAlerts_Events", "iHandyAlerts_MessageAlert_Showed", AppContext.appContext.getPackageName(), null);
        return createAndShow(topAlert, AlertType.HSMessageAlert);
    }
    /**
     * Refusing clone keeps getInstance the only way to reach a manager.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
