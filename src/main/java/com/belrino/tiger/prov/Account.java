/*
 * Holds a signed-in account: its main fields plus a list of SubAccount entries, read from a JSON
 * object with "mainAccount" and "subAccounts" parts and written back to the same shape by
 * toString. The account is kept as Base64 of that JSON under the "acntk" key, in a private
 * SharedPreferences file named after the configured package name. load2 decodes the account, save
 * writes it and also hands it to AccountDao, and clear removes it. load2 reads only "acntk", so
 * migrateStoredAccount has to run first or an account still kept under an older key is not found.
 * Lookups by name compare against each sub-account's token.
 */
package com.belrino.tiger.prov;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.dao.AccountDao;
import com.belrino.tiger.phone.PhoneEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account extends com.belrino.tiger.api.Account {
    private String accountId;
    private String sessionId;
    private String utime;
    private String displayName;
    /**
     * Row id that AccountDao returns for accountId during parseFromJson; it stays 0 if parsing
     * stops before that step.
     */
    private long localId;
    /**
     * Raw list that holds only SubAccount instances; each loop below casts it to
     * ArrayList<SubAccount>.
     */
    private ArrayList subAccounts;
    /**
     * An empty string means the region has not been derived yet; getRegionCode fills it in and
     * caches it.
     */
    private String regionCode = "";

    public Account(JSONObject json) {
        subAccounts = new ArrayList();
        parseFromJson(json);
    }

    /**
     * Returns null when nothing is stored or when any step of decoding or parsing throws. A stored
     * JSON object with missing fields still yields an Account holding whatever parseFromJson set
     * before it stopped.
     */
    public static Account load2(Context context)
    {
        Account account = null;

        // clear, migrateStoredAccount and save look up the file name the same way, so all four
        // work on one preferences file.
        SharedPreferences prefs = context.getSharedPreferences(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.packageName), Context.MODE_PRIVATE);
        String key = "acntk";
        String storedAccount = prefs.getString(key, null);
        Logger2.debug("load() storedAccount");
        if(!TextUtils.isEmpty(storedAccount)){
            try {
                // Decodes with the same Base64.DEFAULT flag that save and migrateStoredAccount use
                // to encode. Bad input throws IllegalArgumentException, which the broad catch
                // below handles.
                byte[] newstring = Base64.decode(storedAccount, Base64.DEFAULT);
                String lionAccount = new String(newstring, "UTF-8");
                Logger2.debug("load() lionAccount");
                JSONObject storedJSON = new JSONObject(lionAccount);
                account = new Account(storedJSON);
            }
            catch (Exception e) {
                Logger2.error("load(), parse stored account error!");
            }
        }

        return account;
    }

    public static void clear(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.packageName), Context.MODE_PRIVATE);
        String key = "acntk";
        // commit writes synchronously, so the key is gone from disk before this returns.
        prefs.edit().remove(key).commit();
    }

    // Moves an account stored under the product's older key to "acntk", Base64-encoded.
    public static void migrateStoredAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.packageName), Context.MODE_PRIVATE);
        String key = null;
        // Only three product values have an older key. Any other product returns without touching
        // the preferences.
        switch (PhoneEngine.getInstance4().getConfig().getProduct()) {
            case BELRINO:
                key = "d";
                break;
            case HITALK:
                key = "b";
                break;
            case GVPHONE:
                key = "d";
                break;
            default:
                return;
        }
        String storedAccount = prefs.getString(key, null);
        if (!TextUtils.isEmpty(storedAccount)) {
            String insertKey = "acntk";
            try {
                // The old value is treated as plain JSON text and only wrapped in Base64, so load2
                // can decode it like a value written by save.
                String lionAccount = Base64.encodeToString(storedAccount.getBytes("UTF-8"), Base64.DEFAULT);
                prefs.edit().putString(insertKey, lionAccount).commit();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // UTF-8 is always available, so the catch is not expected to run. Removing the old key
            // makes a second call find nothing and do nothing.
            prefs.edit().remove(key).commit();
        }
    }

    @Override
    public String getAccountId() {
        return accountId;
    }

    /**
     * Returns the id of the first sub-account whose token equals the name, or null when none
     * matches.
     */
    public String getSubAccountIdByName(String accountName) {
        String findSubAccountId = null;
        for (SubAccount subAccount: (ArrayList<SubAccount>)subAccounts) {
            if(subAccount.getToken().equals(accountName)) {
                findSubAccountId = subAccount.getId();
                break;
            }
        }

        return findSubAccountId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    /**
     * Fields are set in order, and a JSONException stops the method at the failing key. For
     * example, if "subAccounts" is absent, id, sessionId, utime and display name are set, but no
     * sub-accounts are added and localId is not looked up.
     */
    protected void parseFromJson(JSONObject json) {
        if(json == null){
            return;
        }
        try{
            JSONObject mainAccount = json.getJSONObject("mainAccount");
            accountId = mainAccount.getString("id");
            sessionId = mainAccount.getString("sessionId");
            utime = mainAccount.getString("utime");
            // optString gives an empty string when the key is absent, so display_name is optional
            // while id, sessionId and utime are required.
            displayName = mainAccount.optString("display_name");
            if (displayName == null) {
                displayName = "";
            }
            JSONArray jsonArray = json.getJSONArray("subAccounts");
            int length = jsonArray.length();
            for(int i = 0; i < length; ++i){
                SubAccount subAccount = new SubAccount(jsonArray.getJSONObject(i));
                subAccounts.add(subAccount);
            }
            localId = AccountDao.getInstance().findAccountId(accountId);
            // Clears the cached region so getRegionCode derives it again from the sub-accounts
            // just added.
            regionCode = "";
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Uses the same token match as getSubAccountIdByName but returns the SubAccount itself, or
     * null when none matches.
     */
    public AccountInfo findSubAccount(String name) {
        for (SubAccount subAccount: (ArrayList<SubAccount>)subAccounts) {
            if(subAccount.getToken().equals(name)) return subAccount;
        }

        return null;
    }

    @Override
    public String getAccountName() {
        return displayName;
    }

    @Override
    public ArrayList getAddresses(AddressType type) {
        ArrayList addresses = new ArrayList();
        for (SubAccount mSubAccount : (ArrayList<SubAccount>)subAccounts) {
            if(mSubAccount.getType().equals(type.getName()))
                addresses.add(mSubAccount);
        }
        return addresses;
    }

    public long getLocalId() {
        return localId;
    }

    /**
     * The account goes to AccountDao first, then to preferences as Base64 of toString(). If
     * toString returns "", the stored value is empty, and load2 then returns null.
     */
    public void save(Context context) {
        AccountDao.getInstance().saveAccount(this);

        SharedPreferences prefs = context.getSharedPreferences(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.packageName), Context.MODE_PRIVATE);
        try {
            Logger2.debug("saveAccount");
            String baseAccount = Base64.encodeToString(this.toString().getBytes("UTF-8"), Base64.DEFAULT);
            Logger2.debug("baseAccount");
            prefs.edit().putString("acntk", baseAccount).commit();
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logger2.error("commit(), endcode fail!");
        }
    }

    /**
     * Returns false both when no sub-account matches and when the matching one is unverified.
     */
    public boolean isSubAccountVerified(String accountName) {
        for (SubAccount subAccount: (ArrayList<SubAccount>)subAccounts) {
            if (subAccount.getToken().equals(accountName)) {
                return subAccount.isVerified();
            }
        }
        return false;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUtime() {
        return utime;
    }
    public boolean  hasSubAccounts(){
        return !subAccounts.isEmpty();
    }

    // Derived lazily from the first TEL sub-account and cached.
    public String getRegionCode() {
        // Example: a first TEL token of "+14155550100" caches "US". A parse failure leaves
        // regionCode empty, so the next call tries again. When there is no TEL sub-account, "" is
        // returned on every call.
        if (regionCode.length() == 0) {
            String telAccount = "";
            for (SubAccount subAccount: (ArrayList<SubAccount>)subAccounts) {
                if (subAccount.getType().equals(AddressType.TEL.getName())) {
                    telAccount = subAccount.getToken();
                    break;
                }
            }

            if (telAccount.length() != 0) {
                try {
                    // With "ZZ" as the default region, the token must carry its own country code
                    // with a leading plus; otherwise parse throws NumberParseException.
                    Phonenumber.PhoneNumber phoneNumber = PhoneNumberUtil.getInstance().parse(telAccount, "ZZ");
                    // For a number that maps to no region this returns null; "ZZ" is then cached
                    // like any other value.
                    regionCode = PhoneNumberUtil.getInstance().getRegionCodeForNumber(phoneNumber);
                    if (regionCode == null) {
                        regionCode = "ZZ";
                    }
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
            }
            return regionCode;
        } else {
            return regionCode;
        }
    }

    @Override
    public String toString() {
        // Writes the same keys that parseFromJson reads, so the output can be loaded again.
        // Returns "" on JSONException.
        try {
            JSONObject mainJson = new JSONObject();
            mainJson.put("id", this.accountId);
            mainJson.put("sessionId", this.sessionId);
            mainJson.put("utime", this.utime);
            mainJson.put("display_name", this.displayName);
            JSONArray subAccountArray = new JSONArray();
            for (SubAccount subAccount: (ArrayList<SubAccount>)subAccounts) {
                subAccountArray.put(subAccount.toJson());
            }
            JSONObject json = new JSONObject();
            json.put("mainAccount", mainJson);
            json.put("subAccounts", subAccountArray);
            return json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
