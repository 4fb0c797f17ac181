/*
 * Tracks whether a user leans toward in-app purchases or toward earning credits. recordPayingType
 * appends a timestamped type to a JSON list in preferences, trimmed to the newest 10 entries.
 * checkPayingType counts IapPreferUser entries among the most recent entries and stores
 * IapPreferUser when their share reaches a remote-config percentage, and EarnPreferUser otherwise.
 * getPayingType returns the stored result, defaulting to NonePayingUser.
 */
package com.tormerio.virtualcurrency;

import android.content.Context;

import com.tormerio.log.Logger2;
import com.tormerio.remote.config.RemoteConfigManager;
import com.tormerio.virtualcurrency.api.PayingUserType;
import com.tormerio.virtualcurrency.billing.PaymentStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayingTypeStore extends PrefsStore {
    public PayingTypeStore(Context context) {
        super(context);
    }

    public void checkPayingType() {
        String lastPayingType = prefs.getString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString());
        JSONArray UserPayingTypeList = getJsonArray("sharepref_userpayingtype_list");
        // With no recorded list, or one that cannot be parsed, the user is set to NonePayingUser
        // and logged each time this runs.
        if (UserPayingTypeList == null) {
            PaymentStats.logUserPayingType(PayingUserType.NonePayingUser);
            prefs.edit().putString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString()).commit();
            return;
        }
        // Both config values default to 0. A RecentPayingCount of 0 with a non-empty list makes
        // startNum equal the list length, so the window is empty, the ratio 0/0 is NaN, the
        // comparison is false and the result is EarnPreferUser.
        float IapCriticalPercentageInPaying = RemoteConfigManager.getDefault().getFloat(0f, new String[]{"Application", "CheckUserPayingType", "IapCriticalPercentageInPaying"});
        int payingCountMax = RemoteConfigManager.getDefault().getInt(0, new String[]{"Application", "CheckUserPayingType", "RecentPayingCount"});
        try {
            int int_defaultIapPayingPrecnetage = 0;
            // startNum is the oldest index in the window of the last payingCountMax entries, or 0
            // if the list is shorter. For example, 10 entries with a count of 4 give startNum 6,
            // and the loop scans indices 9 down to 6.
            int startNum = payingCountMax >= UserPayingTypeList.length() ? 0 : UserPayingTypeList.length() - payingCountMax;
            for (int i = UserPayingTypeList.length() - 1; i >= startNum; i--) {
                JSONObject PayingType = (JSONObject) UserPayingTypeList.get(i);
                if (PayingType.getString("UserPayingType").equals(PayingUserType.IapPreferUser.toString())) {
                    int_defaultIapPayingPrecnetage++;
                }
            }
            Logger2.debug("iapPayingCount = " + int_defaultIapPayingPrecnetage + ", recentPayingCount =" + payingCountMax + ",iapPayingPrecentage = " + IapCriticalPercentageInPaying);
            // The percentage threshold is divided by 100 to compare it with the fraction. For
            // example, 3 IAP entries out of 4 give 0.75, which meets a threshold of 60 (0.6) and
            // yields IapPreferUser.
            PayingUserType userpayingtype = int_defaultIapPayingPrecnetage / (float) (UserPayingTypeList.length() - startNum) >= IapCriticalPercentageInPaying / 100 ? PayingUserType.IapPreferUser : PayingUserType.EarnPreferUser;
            Logger2.debug("lastUserPayingType = " + lastPayingType + ", userPayingType =" + userpayingtype);
            // The type is stored and logged only when it changes, so repeated checks with the same
            // outcome send no event.
            if (!userpayingtype.toString().equals(lastPayingType)) {
                PaymentStats.logUserPayingType(userpayingtype);
                prefs.edit().putString("sharepref_userpayingtype", userpayingtype.toString()).commit();
            }
        } catch (
                JSONException e)

        {
            e.printStackTrace();
            // A malformed entry resets the user to NonePayingUser.
            PaymentStats.logUserPayingType(PayingUserType.NonePayingUser);
            prefs.edit().putString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString()).commit();
        }
    }

    public void recordPayingType(PayingUserType payingUserType) {
        JSONObject payingTypeInfo = new JSONObject();
        JSONArray userPayingTypeList = getJsonArray("sharepref_userpayingtype_list");
        if (userPayingTypeList == null) {
            userPayingTypeList = new JSONArray();
        }
        try {
            payingTypeInfo.put("timestamp", System.currentTimeMillis());
            payingTypeInfo.put("UserPayingType", payingUserType.toString());
            userPayingTypeList.put(payingTypeInfo);

            //newUserPayingTypeList only keeps the latest 10 items
            int lastestPayCount = userPayingTypeList.length();
            JSONArray newUserPayingTypeList = new JSONArray();
            Logger2.debug("lastestPayCount = " + lastestPayCount);
            // With 10 or more entries only the last 10 are written. For example, adding an 11th
            // record drops index 0 and keeps indices 1 to 10.
            if (lastestPayCount >= 10) {
                for (int i = lastestPayCount - 10; i < lastestPayCount; i++) {
                    JSONObject newUserPayingTypeInfo = (JSONObject) userPayingTypeList.get(i);
                    newUserPayingTypeList.put(newUserPayingTypeInfo);
                }
                prefs.edit().putString("sharepref_userpayingtype_list", newUserPayingTypeList.toString()).commit();
                Logger2.debug("newUserPayingTypeList = " + newUserPayingTypeList);
            } else {
                prefs.edit().putString("sharepref_userpayingtype_list", userPayingTypeList.toString()).commit();
                Logger2.debug("oldUserPayingTypeList = " + userPayingTypeList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPayingType() {
        return prefs.getString("sharepref_userpayingtype", PayingUserType.NonePayingUser.toString());
    }

    public void clearPayingData() {
        // Putting null removes both keys, so later reads fall back to NonePayingUser and to no
        // list.
        prefs.edit().putString("sharepref_userpayingtype_list", null).commit();
        prefs.edit().putString("sharepref_userpayingtype", null).commit();
    }


}
