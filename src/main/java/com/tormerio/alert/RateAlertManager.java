/*
 * Decides whether the exit rate alert may appear, using thresholds from the ExitAlert config
 * section and usage statistics. updateConfig takes the thresholds from the regional conditions
 * AlertManager selects, and the alert content from the Alert map. shouldShow then requires every
 * threshold to be met, plus a random draw.
 */
package com.tormerio.alert;

import com.tormerio.util.ConfigReader;
import com.tormerio.log.Logger2;
import com.tormerio.util.Prefs;
import com.tormerio.usage.UsageStats;

import java.util.Date;
import java.util.Map;
import java.util.Random;

public class RateAlertManager  extends BaseAlert{
    private static RateAlertManager instance;
    /**
     * These defaults (5 uses, probability 0) hold until a regional block is found; with
     * probability 0, shouldShow is always false.
     */
    private int useCount=5;
    private int probability=0;
    private int daysFromFirstUse;
    private double accumulatedUseTime;
    private Map alertData;
    private RateAlertManager() {
    }
    public static synchronized RateAlertManager getInstance() {
        if (instance == null) {
            instance = new RateAlertManager();
        }
        return instance;
    }

    public void updateConfig(Map mapData){
        Map exit = ConfigReader.getMap(mapData,"ExitAlert");
        if (exit != null) {
            Map region=AlertManager.getRegionalConditions(exit);
            if(region!=null) {
                probability = ConfigReader.getInt(region, 0, new String[]{"Probability"});
                daysFromFirstUse=ConfigReader.getInt(region, 0, new String[]{"DaysFromFirstUse"});
                accumulatedUseTime=ConfigReader.getInt(region, 0, new String[]{"AccumulatedUseTime"});
                useCount=ConfigReader.getInt(region, 0, new String[]{"UseCount"});
            }
            alertData=ConfigReader.getMap(exit,"Alert");
            Logger2.log("testing","rate alert = "+alertData);
        }
    }
    public boolean shouldShow() {
        if (alertData==null||alertData.isEmpty())return false;
        UsageStats us = UsageStats.getInstance();

        // Seconds since first use, compared against DaysFromFirstUse times 86400. rand ranges over
        // 0..99, so Probability acts as a percentage: a value of 30 passes for 30 of the 100
        // draws. A stored HSRateAlertNoPopUpForever flag blocks the alert regardless of the other
        // checks.
        int firstUseDate = (int)((new Date().getTime() - us.getFirstUseDate().getTime()) / 1000);
        boolean noPopUpForever = Prefs.getBoolean("HSRateAlertNoPopUpForever");
        int rand=new Random().nextInt(100);
        return (!noPopUpForever) && (firstUseDate >= daysFromFirstUse*(24*60*60))
                &&  (us.getTotalUseTime() >= (accumulatedUseTime*60.0))
                &&  (us.getUseCount() >= useCount)
                && rand < probability;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
