/*
 * Keeps earned credits in shared preferences as a JSON array of entries, each holding a timestamp
 * and a credit amount, and reports entries from earlier calendar months. addEarnCredit appends
 * entries. uploadEarnCreditIfDue compares the stored lastUploadTime with now and, on a month
 * change, calls reportExpiredCredits, which sends the sum and count of old entries to PaymentStats
 * and keeps only the current month's entries.
 */
package com.tormerio.virtualcurrency;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormerio.log.Logger2;
import com.tormerio.virtualcurrency.billing.PaymentStats;
import com.zalrano.lion.LionUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnCreditStore extends PrefsStore {

    /**
     * Copy of the persisted lastUploadTime, reloaded from preferences on each
     * uploadEarnCreditIfDue call.
     */
    private long lastUploadTime;

    public EarnCreditStore(Context context) {
        super(context);
    }

    public void uploadEarnCreditIfDue() {
        lastUploadTime = prefs.getLong("lastUploadTime", 0);
        long now = System.currentTimeMillis();
        // On first run the timestamp is seeded with now, so the month check below is false and
        // nothing is reported until a later month.
        if (lastUploadTime == 0) {
            lastUploadTime = now;
            prefs.edit().putLong("lastUploadTime", lastUploadTime).commit();
        }
        if (!LionUtils.isSameMonth(lastUploadTime, now)) {
            reportExpiredCredits(now);
            lastUploadTime = now;
            prefs.edit().putLong("lastUploadTime", lastUploadTime).commit();
        }
    }

    public void addEarnCredit(int credit) {
        JSONObject addEarnCreditInfo = new JSONObject();
        // The whole stored array is read and rewritten with one more entry; an absent or
        // unparsable string starts a new array.
        JSONArray oldEarnCreditInfos = getJsonArray("earnCreditInfo");
        if (oldEarnCreditInfos == null) {
            oldEarnCreditInfos = new JSONArray();
        }
        try {
            addEarnCreditInfo.put("timestamp", System.currentTimeMillis());
            addEarnCreditInfo.put("credit", credit);
            oldEarnCreditInfos.put(addEarnCreditInfo);
            Logger2.debug("oldEarnCreditInfos = " + oldEarnCreditInfos);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("earnCreditInfo", oldEarnCreditInfos.toString());
            edit.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void reportExpiredCredits(long currentTimeStamp) {
        try {
            JSONArray oldEarnCreditInfos = getJsonArray("earnCreditInfo");
            JSONArray newEarnCreditInfos = new JSONArray();
            int amount = 0;
            int count = 0;

            if (oldEarnCreditInfos != null) {
                for (int i = 0; i < oldEarnCreditInfos.length(); i++) {
                    JSONObject earnCreditInfo = (JSONObject) oldEarnCreditInfos.get(i);
                    // Entries from the same month as currentTimeStamp are kept and the others are
                    // summed. For example, entries of 10 and 20 from last month and 5 from this
                    // month give amount 30 and count 2, and only the entry of 5 is saved back.
                    if (LionUtils.isSameMonth(earnCreditInfo.getLong("timestamp"), currentTimeStamp)) {
                        newEarnCreditInfos.put(earnCreditInfo);
                    } else {
                        amount += earnCreditInfo.getInt("credit");
                        count++;
                    }
                }

                Logger2.debug("newEarnCreditInfos = " + newEarnCreditInfos + ",amount =" + amount + ",count = " + count);
                if (count != 0 && amount != 0) {
                    PaymentStats.logMonthlyEarned(amount, count);
                }
                if (!(newEarnCreditInfos.length() == oldEarnCreditInfos.length())) {
                    prefs.edit().putString(
                            "earnCreditInfo", newEarnCreditInfos.toString()).commit();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void clearEarnCredits() {
        prefs.edit().putString("earnCreditInfo", null).commit();

    }
}
