/*
 * Gmail account record whose fields are assembled from several stores and written back to them.
 * load reads the account name and encrypted password from the shared preferences, falling back to
 * legacy keys. It decrypts the password with HexAesCipher, passing the stored current_time value,
 * and builds an instance. The constructor then fills the local id, the account info and the vcard
 * from their DAOs and reads status, credit and forward numbers from the same preferences.
 * saveToPrefs does the reverse and registers the account with ProvManager, and forward numbers are
 * kept both as raw JSON and as a filtered, sorted ForwardPhone list.
 */
package com.belrino.tiger.prov;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallLevel;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.dao.DatabaseHelper;
import com.belrino.tiger.dao.GmailAccountInfoDao;
import com.belrino.tiger.dao.GtalkVcardDao;
import com.belrino.tiger.dao.AccountDao;
import com.belrino.tiger.dao.VcardInfo;
import com.belrino.tiger.phone.PhoneRouter;
import com.belrino.tiger.util.HexAesCipher;
import com.belrino.tiger.xmpp.XmppManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gmail account whose data is split across the "belrino_share_pref" preferences, the account info
 * DAO and the vcard DAO. getChannelName returns the address and getChannelId the status message.
 */
public class GtalkAccount implements ChannelInfo{
    /**
     * Sorted ForwardPhone list derived by setForwardNumbers; null until forward numbers have been
     * set.
     */
    private ArrayList phoneList;
    private float credit;
    private JSONObject forwardNumbers;
    private byte[] avatar;
    private String gvoiceNumber;
    private String gmail;
    private String extraInfo;
    private String alias;
    private String statusMessage;
    private String formatName;
    private String displayName;
    private String password;
    private CallLevel userLevel;
    /**
     * Row id from AccountDao.findAccountId at construction; setLocalId can replace it.
     */
    private long localId;
    
    /**
     * Requires DatabaseHelper, AccountDao and both DAOs to be initialized. Vcard values
     * replace the nulls set above. Status message, credit and forward numbers come from preference
     * keys that are not per account.
     */
    public GtalkAccount(String gmail, String password) {
        super();
        this.gmail = gmail;
        this.password = password;
        localId = AccountDao.getInstance().findAccountId(gmail);
        this.formatName = null;
        this.extraInfo = null;
        this.avatar = null;
        this.userLevel = CallLevel.UNKNOWN_LEVEL;
        this.alias = null;
        this.gvoiceNumber = null;
        GmailAccountInfoDao.getInstance().loadAccountInfo(this);
        VcardInfo vcardInfo = GtalkVcardDao.getInstance().getVcard(gmail);
        if(vcardInfo != null) {
            this.avatar = vcardInfo.photoData;
            this.formatName = vcardInfo.formattedName;
            this.extraInfo = vcardInfo.photoHash;
        }
        
        SharedPreferences preferences = DatabaseHelper.getInstance().getContext().getSharedPreferences("belrino_share_pref", Context.MODE_PRIVATE);
        this.statusMessage = preferences.getString("gtalk_status_message", "");
        this.credit = preferences.getFloat("gvoice_credit", 0F);
        String forwardPhones = preferences.getString("gtalk_forward_numbers", "");
        Logger2.log("forwardPhones = " + forwardPhones);
        // An empty string means no forward numbers were saved. Malformed JSON is printed and
        // leaves forwardNumbers and phoneList null.
        if(forwardPhones.length() > 0) {
            try {
                this.setForwardNumbers(new JSONObject(forwardPhones));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Returns null when no name or password is stored under either set of keys. A decryption error
     * is printed and leaves password as the stored text, and a decoding error leaves it decrypted
     * but still URL-encoded.
     */
    public static GtalkAccount load(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("belrino_share_pref", Context.MODE_PRIVATE);
        String account = preferences.getString("account", "");
        String password = preferences.getString("pass", "");
        // Fall back to the legacy key names
        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            account = preferences.getString("avatar", "");
            password = preferences.getString("ihandysoft", "");
            preferences.edit().putString("account", account).commit();
            preferences.edit().putString("pass", password).commit();
            if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                return null;
            }
        }
        
        String timeString = preferences.getString("current_time", "");
        try {
            // pass holds the password URL-encoded before encryption, so decryption is followed by
            // URL decoding, the reverse of saveToPrefs.
            password = HexAesCipher.decryptHex(timeString, password);
            password = URLDecoder.decode(password, "UTF-8");
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        GtalkAccount result = new GtalkAccount(account, password);
        Logger2.log("gtalkAccount has loaded");
        return result;
        
    }
    
    /**
     * Removes only the listed keys; gvoice_credit and the legacy avatar and ihandysoft keys stay.
     */
    public static void clearPrefs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("belrino_share_pref", Context.MODE_PRIVATE);
        preferences.edit().remove("account").commit();
        preferences.edit().remove("pass").commit();
        preferences.edit().remove("gtalk_status_message").commit();
        preferences.edit().remove("current_time").commit();
        preferences.edit().remove("gtalk_forward_numbers").commit();
    }
    
    /**
     * Runs only when both legacy keys are non-empty. It copies them over account and pass,
     * overwriting current values, then deletes the legacy keys, so a second call does nothing.
     */
    public static void migratePrefs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("belrino_share_pref", Context.MODE_PRIVATE);
        String legacyAccount = preferences.getString("avatar", "");
        String legacyPassword = preferences.getString("ihandysoft", "");
        if(!TextUtils.isEmpty(legacyAccount) && !TextUtils.isEmpty(legacyPassword)) {
            preferences.edit().putString("account", legacyAccount).commit();
            preferences.edit().putString("pass", legacyPassword).commit();
            preferences.edit().remove("avatar").commit();
            preferences.edit().remove("ihandysoft").commit();
        }

    }
    
    @Override
    public String getChannelName() {
        return this.gmail;
    }
    
    public void setLocalId(long localId) {
        this.localId = localId;
    }
    
    public void saveToPrefs(Context context) {
        AccountDao.getInstance().saveGtalkAccount(this);
        SharedPreferences preferences = context.getSharedPreferences("belrino_share_pref", Context.MODE_PRIVATE);
        // current_time is reused when present, so load can decrypt pass with the same value; only
        // when it is missing does the current time in milliseconds become the new value, and it is
        // stored before pass.
        String cacheString = preferences.getString("current_time", "");
        if(TextUtils.isEmpty(cacheString)) {
            cacheString = String.valueOf(System.currentTimeMillis());
        }
        String encryptedPassword = null;
        if(!TextUtils.isEmpty(this.password)) {
            try {
                encryptedPassword = HexAesCipher.encryptHex(cacheString, URLEncoder.encode(this.password, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchProviderException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }

        preferences.edit().putString("current_time", cacheString).commit();
        // pass is rewritten only when encryption produced a value; with an empty password or an
        // encryption error, the previous pass stays.
        if(!TextUtils.isEmpty(encryptedPassword)) {
            preferences.edit().putString("pass", encryptedPassword).commit();
        }

        preferences.edit().putString("account", this.gmail).commit();
        // A null forwardNumbers leaves the stored JSON as it is rather than clearing it.
        if(this.forwardNumbers != null) {
            preferences.edit().putString("gtalk_forward_numbers", this.forwardNumbers.toString()).commit();
        }
        GmailAccountInfoDao.getInstance().saveAccountInfo(this);
        GtalkVcardDao.getInstance().saveVcard(this.gmail, this.formatName, this.extraInfo, this.avatar);
        // Requires ProvManager to have been created already.
        ProvManager.peekInstance().setGtalkAccount(this);

    }
    
    public void setUserLevel(CallLevel  userLevel) {
        this.userLevel = userLevel;
    }
    
    /**
     * Updates the field, then the XMPP phone's register, then the preference. Requires PhoneRouter
     * to exist with a registered XMPP_PHONE that is an XmppManager.
     */
    public void setStatusMessage(String message) {
        this.statusMessage = message;
        ((XmppManager)PhoneRouter.peekInstance().findPhoneByType(PhoneType.XMPP_PHONE)).getRegister().setStatusMessage(message);
        SharedPreferences preferences = DatabaseHelper.getInstance().getContext().getSharedPreferences("belrino_share_pref", 0);
        preferences.edit().putString("gtalk_status_message", this.statusMessage).commit();
    }
    
    /**
     * A null argument changes nothing. Otherwise the JSON is stored as given, and phoneList is
     * rebuilt from entries that are verified, need no re-verification and have a phoneNumber
     * without '@'; an entry that lacks any key read here is printed and skipped.
     */
    public void setForwardNumbers(JSONObject forwardNumbers) {
        if(forwardNumbers != null) {
            Logger2.log("setGVoiceForwardNumbers" + forwardNumbers);
            this.forwardNumbers = forwardNumbers;
            ArrayList listPhones = new ArrayList();
            Iterator iterator = this.forwardNumbers.keys();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();

                try {
                    JSONObject jsonObj = this.forwardNumbers.getJSONObject(key);
                    // Only verified numbers that need no re-verification are offered
                    if(jsonObj.getBoolean("verified") && !jsonObj.getBoolean("reverifyNeeded")) {
                        String number = jsonObj.getString("phoneNumber");
                        if(number.contains("@")) {
                            Logger2.log("ignore " + number);
                        } else {
                            String name = jsonObj.getString("name");
                            int type = jsonObj.getInt("type");
                            Logger2.log("name:" + name + " type:" + type + " number:" + number);
                            listPhones.add(new ForwardPhone(type, name, number));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Sorts by type rank with Mobile first. Collections.sort is stable, so entries of
            // equal rank keep the order in which keys() returned them.
            Collections.sort(listPhones);
            this.phoneList = new ArrayList();
            Iterator iterator2 = listPhones.iterator();

            while(iterator2.hasNext()) {
                ForwardPhone phone = (ForwardPhone)iterator2.next();
                this.phoneList.add(phone);
            }

            Logger2.log("final phoneList = " + this.phoneList);
        }

    }
    
    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }
    
    @Override
    public String getChannelId() {
        return this.statusMessage;
    }
    
    public void setAlias(String alias) {
        this.alias = alias;
    }
    
    @Override
    public CallLevel getCallLevel() {
        return this.userLevel;
    }
    
    public void setGvoiceNumber(String gvoiceNumber) {
        this.gvoiceNumber = gvoiceNumber;
    }
    
    public void setFormatName(String formatName) {
        this.formatName = formatName;
    }
    
    public String getAlias() {
        return this.alias;
    }
    
    public String getGvoiceNumber() {
        return this.gvoiceNumber;
    }
    
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    
    public JSONObject getForwardNumbers() {
        return this.forwardNumbers;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    public long getLocalId() {
        return this.localId;
    }
    
    /**
     * Writes gvoice_credit only when the parsed value differs from the current one, and unparsable
     * text is printed and leaves credit unchanged. Example: "2.50" against a stored 2.5 parses to
     * the same float, so nothing is written.
     */
    public void setCredit(String creditText) {
        Logger2.debug("setCredit, credit = " + creditText);
        try {
            if(this.credit !=Float.parseFloat(creditText)) {
                this.credit = Float.parseFloat(creditText);
                SharedPreferences preferences = DatabaseHelper.getInstance().getContext().getSharedPreferences("belrino_share_pref", 0);
                preferences.edit().putFloat("gvoice_credit", this.credit).commit();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public String getDisplayName() {
        return this.displayName;
    }
    
    /**
     * Clears the in-memory password and the stored pass key, leaving account and current_time in
     * place.
     */
    public void clearPassword() {
        this.password = null;
        SharedPreferences preferences = DatabaseHelper.getInstance().getContext().getSharedPreferences("belrino_share_pref", Context.MODE_PRIVATE);
        preferences.edit().remove("pass").commit();
    }
    
    public ArrayList getPhoneList() {
        return this.phoneList;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append('{');
        builder.append("gmail=").append(this.gmail).append(',');
        builder.append("formatName=").append(this.formatName).append(',');
        builder.append("userLevel=").append(this.userLevel).append(',');
        builder.append("gvoiceNumber=").append(this.gvoiceNumber).append(',');
        builder.append("statusMessage=").append(this.statusMessage);
        builder.append('}');
        return builder.toString();
    }
}
