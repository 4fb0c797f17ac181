/*
 * One sub-account: its id, type, account name and SIP id, password and name, plus a verified flag.
 * The constructor reads these from a JSON object, and toJson writes them back under the same keys,
 * which lets Account store and restore its list. The flag is kept in JSON as the string "1" or "0"
 * under "isVerified".
 */
package com.belrino.tiger.prov;

import org.json.JSONException;
import org.json.JSONObject;

import com.belrino.tiger.api.AccountInfo;

public class SubAccount implements AccountInfo {
    private String subAccountId;
    private String type;
    private String accountName;
    private String sipId;
    private String sipPwd;
    private String sipName;
    private boolean verified;

    protected SubAccount() {

    }

    /**
     * Each key except isVerified is required, and a missing one stops parsing there, leaving that
     * field and later ones null. For example, without "sipPwd" the fields id through sipId are
     * set, sipPwd and sipName stay null, and verified stays false. Any isVerified value other than
     * "1" reads as false.
     */
    public SubAccount(JSONObject json) {
        try {
            subAccountId = json.getString("id");
            type = json.getString("type");
            accountName = json.getString("accountName");
            sipId = json.getString("sipId");
            sipPwd = json.getString("sipPwd");
            sipName = json.getString("sipName");
            verified = "1".equals(json.optString("isVerified"));
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * The account name acts as the token that Account's lookups compare against.
     */
    @Override
    public String getToken() {
        return accountName;
    }

    @Override
    public String getUsername() {
        return sipId;
    }

    @Override
    public String getPassword() {
        return sipPwd;
    }

    @Override
    public String getImpu() {
        return sipName;
    }

    /**
     * JSONObject.put with a null value adds no key, so null fields are left out of the output.
     * Parsing that output again stops at the first missing key.
     */
    public JSONObject toJson() {
        JSONObject detailJson = new JSONObject();
        try {
            detailJson.put("id", subAccountId);
            detailJson.put("type", type);
            detailJson.put("accountName", accountName);
            detailJson.put("sipId", sipId);
            detailJson.put("sipPwd", sipPwd);
            detailJson.put("sipName", sipName);
            detailJson.put("isVerified", verified ? "1":"0");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return detailJson;
    }

    public String getId() {
        return subAccountId;
    }

    public String getType() {
        return type;
    }

    public boolean isVerified() {
        return verified;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
