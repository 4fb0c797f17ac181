/*
 * Synchronizes the device's phone, email and Google-address contacts with a server on a background
 * thread, and records which contacts the server reports back. run picks one path from the
 * requested SyncAction and two persisted "inited on server" flags: a reset followed by a diff
 * upload, a plain upload, a delta poll, or a reset alone. Uploads compare each local contact map
 * with the store of contacts already sent, send additions, updates and deletions in gzip/Base64
 * batches, and apply a batch to the store only after a 200 status. Delta polling fetches server
 * changes, marks them in the stores, then acknowledges the delta indexes until the server reports
 * no more. The final SyncResult is posted to the caller's Handler.
 */
package com.belrino.tiger.contacts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.AppConfig;
import com.belrino.tiger.dao.AbstractUserListDao;
import com.belrino.tiger.dao.DatabaseHelper;
import com.belrino.tiger.dao.ExcludedContactsDao;
import com.belrino.tiger.dao.GmailContactDao;
import com.belrino.tiger.dao.LocalContactQuery;
import com.belrino.tiger.dao.UploadedEmailTable;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.Account;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

public class ContactSyncThread extends Thread {
	protected Context context;
	private AddressType accountType;
    private SyncAction operationType;
    private Handler handler;
    /**
     * Receives the final SyncResult from run, posted as a message whose what is the result code.
     */
    private boolean localInitedOnServer;
    /**
     * In-memory copies of the two preference flags; they are read in the constructor and reread by
     * setInitedOnServer after every write, so run always decides from the stored values.
     */
    private boolean gmailInitedOnServer;
	/**
	 * Keys in the SharedPreferences file named by the configured package name; static so that
	 * updateInitedFlags can reach them without an instance.
	 */
	private static String localInitedKey = "localContactsInitedOnServer";
	private static String gmailInitedKey = "gmailContactsInitedOnServer";
    protected boolean paused;

    private Account account;
    private AbstractUserListDao localContactsStore;
    private UploadedEmailTable emailContactsStore;
    private ExcludedContactsDao gmailContactsStore;
    
    protected AppConfig serverConfig;
    /**
     * Used both as the name of the SharedPreferences file and as the "bundleId" field of every
     * request envelope.
     */
    private String bundleId;
    
    /**
     * Everything run needs is captured here on the caller's thread; account may be null, in which
     * case start refuses to launch and run returns at once.
     */
    public ContactSyncThread(final AddressType accountType, SyncAction action, Context context, final Handler handler) {
        this.accountType = accountType;
        this.operationType = action;
        this.context = context;
        this.handler = handler;
        
        this.serverConfig = PhoneEngine.getInstance4().getConfig();
        bundleId = serverConfig.getString(ApiConstants.packageName);
        
        account = (Account)ProvManager.peekInstance().getAccount();
        
        paused = false;
        
        SharedPreferences pref = context.getSharedPreferences(bundleId, Context.MODE_PRIVATE);
        localInitedOnServer = pref.getBoolean(localInitedKey, false);
        gmailInitedOnServer = pref.getBoolean(gmailInitedKey, false);
        
        localContactsStore = AbstractUserListDao.getInstance();
        emailContactsStore = UploadedEmailTable.getInstance();
        gmailContactsStore = ExcludedContactsDao.getInstance();
    }
    
    /**
     * Sends the reset as a GET whose URL-encoded JSON is appended to the contacts-create URL, and
     * returns the "statusCode" inside the response's "result" object; doReset interprets the code.
     */
    private int sendReset2(AddressType accountType) throws URISyntaxException, JSONException, IOException {
    	Logger2.debug("sendReset("+accountType+")");
    	HttpClient httpClient = new DefaultHttpClient();
        HttpGet reqGet = new HttpGet();
        
        String uriStr = serverConfig.getString(ApiConstants.urlContactsCreate) + getCompressedStringOfReset(accountType);
        
        reqGet.setURI(new URI(uriStr));
        String strResponse;
        try {
            HttpResponse reqResponse = httpClient.execute(reqGet);
            // The body is read to a string inside the try because the finally block shuts the
            // connection manager down, after which the entity could no longer be read.
            strResponse = EntityUtils.toString(reqResponse.getEntity());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        Logger2.verbose("sendReset() reset respose = " + strResponse);
        
        JSONObject jsonResponse = new JSONObject(strResponse);
        JSONObject jsonResult = (JSONObject)jsonResponse.get("result");
        int statusCode = jsonResult.getInt("statusCode");
        
        Logger2.debug("sendReset() end. statusCode = " + statusCode);
        return statusCode;
    }
    
    /**
     * Posts one batch as a form field named "data" and retries up to three times while the status
     * is not 200; the last status seen is returned. An exception from execute or JSON parsing
     * leaves the loop at once and propagates. On 200 the "data" array of {type, friends[]} objects
     * is expanded into AccountInfo entries flagged true and appended to diffList, which is the
     * caller's accumulator.
     */
    private int sendUploadPost2(ContactSourceType source, JSONArray jsonContacts, ArrayList diffList)
            throws URISyntaxException, JSONException, IOException {
        Logger2.debug("sendUploadPost("+source.name()+")");
        
        String uriStr = serverConfig.getString(ApiConstants.urlContactsUpload);
        HttpPost reqPost = new HttpPost();
        HttpResponse reqResponse;
        reqPost.setURI(new URI(uriStr));
        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
        nameValuePair.add(new BasicNameValuePair("data", getCompressedStringOfUpload(source, jsonContacts)));
        reqPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
        DefaultHttpClient httpclient = new DefaultHttpClient();
        int statusCode = 200;
        try {
        // up to three attempts until the server answers 200
        for(int count = 0; count < 3; count++){
        	reqResponse = httpclient.execute(reqPost);
        	String strResponse = EntityUtils.toString(reqResponse.getEntity());
            Logger2.verbose("sendUploadPost(), respose : \r"+strResponse);
            JSONObject jsonResponse = new JSONObject(strResponse);
            JSONObject jsonResult = (JSONObject)jsonResponse.get("result");
            statusCode = jsonResult.getInt("statusCode");
            if(statusCode == 200){
            	// JSONObject.get throws JSONException when the key is absent, so a 200 reply must
            	// carry a "data" member.
            	JSONArray friends = (JSONArray)jsonResponse.get("data");
            	
            	if(friends != null){
            		for(int i = 0; i < friends.length(); i++){
            			JSONObject jsonObject = (JSONObject) friends.get(i);
            			String contactType = jsonObject.getString("type");
            			JSONArray lionList = (JSONArray)jsonObject.get("friends");
            			for(int j = 0; j < lionList.length(); j++){
            				String lion = lionList.getString(j);
            				diffList.add(new AccountInfo(this, lion, contactType,true));
            			}
            		}
            	}
            	break;
            }
        }
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        
        Logger2.verbose("sendUploadPost() end. statusCode : " + statusCode);
        return statusCode;
    }
    
    
    /**
     * Builds the identity envelope, appends it URL-encoded to the get-delta URL and hands the raw
     * response to handleDeltaResponse2, which marks users and fills deltaMap; the connection is
     * shut down only after that parsing finishes.
     */
    private int sendGetDelta2(HashMap deltaMap) throws URISyntaxException, JSONException, IOException {
    	Logger2.debug("sendGetDelta("+deltaMap.toString()+")");
    	
        HttpResponse httpResponse = null;
        HttpGet httpGet = null;
        
        // 1 build request
        JSONObject jsonData = new JSONObject();
        jsonData.put("platform", "Android");
        jsonData.put("bundleId", bundleId);
        jsonData.put("sessionId", account.getSessionId());
        jsonData.put("mainAccountId", account.getAccountId());

        Logger2.verbose("sendGetDelta() req = \r" + jsonData.toString());
        
        String uriStr = serverConfig.getString(ApiConstants.urlContactsGetDelta)
                + URLEncoder.encode(jsonData.toString(), "UTF-8");
        URI uri = new URI(uriStr);
        
        // 2 send delta request
        HttpClient httpClient = new DefaultHttpClient();
        httpGet = new HttpGet();
        httpGet.setURI(uri);
        try {
        httpResponse = httpClient.execute(httpGet);

        // 3 handle response
        return handleDeltaResponse2(httpResponse, deltaMap);
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
    
    
    /**
     * Returns the server's status code; a non-200 code is logged with its "desc" and nothing is
     * marked. On 200, each "data" item holds a "contacts" array of per-type entries, each with a
     * "delta" list of {accountName, action}; every delta is marked in the matching store, and the
     * entry's nextDeltaIndex is recorded in deltaMap so doGetDelta can acknowledge it.
     */
    private int handleDeltaResponse2(HttpResponse httpResponse, HashMap deltaMap) throws JSONException, IOException {
        Logger2.debug("handleDeltaResponse(), httpResponse = \r" + httpResponse.toString());
        
    	String strResponse = EntityUtils.toString(httpResponse.getEntity());
        JSONObject jsonObject = new JSONObject(strResponse);
        JSONObject result = (JSONObject)jsonObject.get("result");
        int statusCode = result.getInt("statusCode");
        if (statusCode != 200) {
            String desc = result.getString("desc");
            Logger2.error("handleDeltaResponse() Error: " + statusCode + " - " + desc);
            return statusCode;
        }
        
        JSONArray jsonDataArray = jsonObject.getJSONArray("data");
        // An empty data array still returns 200 with an empty map, which ends the delta loop in
        // doGetDelta.
        if(null == jsonDataArray || 0 == jsonDataArray.length()){
        	Logger2.error("handleDeltaResponse() Error: data is empty");
        	return statusCode;
        }
        
        for(int outNum=0; outNum<jsonDataArray.length(); outNum++){
        	JSONObject item = (JSONObject) jsonDataArray.get(outNum);
        	JSONArray jsonContactsArray = item.getJSONArray("contacts");
        	if(null == jsonContactsArray || 0 == jsonContactsArray.length()){
        		Logger2.warn("handleDeltaResponse() : contacts is empty");
        		// break leaves the outer loop, so data items after one with an empty contacts
        		// array are not processed in this round.
        		break;
        	}            	
        	
        	for(int numType=0; numType<jsonContactsArray.length(); numType++){
        		JSONObject jsonContacts = (JSONObject) jsonContactsArray.get(numType);
        		String type = jsonContacts.getString("type");
            	String nextDeltaIndex = jsonContacts.getString("nextDeltaIndex");
            	
            	JSONArray deltaList = jsonContacts.getJSONArray("delta");
            	if(null == deltaList || 0 == deltaList.length()){
            		Logger2.error("handleDeltaResponse() : delta is empty");
            		// With continue, this type's nextDeltaIndex is never put into deltaMap, so it
            		// is not sent back by sendDeleteDelta2.
            		continue;
            	}
            	
            	for (int i = 0; i < deltaList.length(); i++) {
            		JSONObject delta = (JSONObject) deltaList.get(i);
            		String accountName = delta.getString("accountName");
            		String action = delta.getString("action");
            		// Only the literal action "add" yields true; any other action string yields
            		// false, which markLionUser3 passes on to setLionUser.
            		AccountInfo ship = new AccountInfo(this, accountName, type, "add".equals(action));
            		markLionUser3(ship);
            	}
            	
            	// The map is keyed by index, not type: if "deviceTel" and "gtalk" both report
            	// index "42", only the later type survives under key "42" and a single
            	// acknowledgement entry is built for it.
            	deltaMap.put(nextDeltaIndex, type);
        	}
        }

        Logger2.debug("handleDeltaResponse() end. statusCode = " + statusCode);
        return statusCode;

    }
    
    /**
     * Despite the name, the contacts are first wrapped with their source label and owner id, then
     * placed in the common envelope, gzip-compressed and Base64-encoded. For "gtalk" the owner is
     * the sub-account id looked up from the token of the first Google address; without a Google
     * address the "ownerAccountId" key is simply omitted. Every other label uses the main account
     * id.
     */
    private String getCompressedStringOfUpload(ContactSourceType source, JSONArray jsonContacts) throws JSONException{
    	Logger2.debug("getCompressedStringOfUpload("+source.name()+")");
    	
        JSONObject jsonAccountInfo = new JSONObject();
        jsonAccountInfo.put("type", source.getLabel());
        String ownerAccoutId = null;
        if (source.getLabel().equals("gtalk")) {
            if (account.hasAddress(AddressType.GOOGLE)) {
                ownerAccoutId = account.getSubAccountIdByName(
                        ((com.belrino.tiger.api.AccountInfo) account.getAddresses(AddressType.GOOGLE).get(0)).getToken());
                jsonAccountInfo.put("ownerAccountId", ownerAccoutId);
            }
            
        } else {
            ownerAccoutId = account.getAccountId();
            jsonAccountInfo.put("ownerAccountId", ownerAccoutId);
        }

        jsonAccountInfo.put("contacts", jsonContacts);
        
        JSONArray jsonUploadArray = new JSONArray();
        jsonUploadArray.put(jsonAccountInfo);
        
    	JSONObject jsonReset = new JSONObject();
    	jsonReset.put("platform", "Android");
    	jsonReset.put("bundleId", bundleId);
    	jsonReset.put("sessionId", account.getSessionId());
        jsonReset.put("mainAccountId", account.getAccountId());
        jsonReset.put("data", jsonUploadArray);
        
        byte[] b = PhoneNumberUtils.gzipCompress(jsonReset.toString());
        Logger2.verbose("base64 before: "+Integer.valueOf(b.length));
        // Base64.DEFAULT inserts line breaks into the output; the caller's form encoding escapes
        // them along with '+' and '/'.
        String compressedString = Base64.encodeToString(b, Base64.DEFAULT);

        Logger2.debug("getCompressedStringOfUpload() jsonRequest = \r" + jsonReset.toString()
                + "\r compressed : \r" + compressedString);
        return compressedString;
    }
    
    /**
     * Pairs each source with its uploaded-contacts store and the matching current-contacts query,
     * and diffs the two maps. For a source outside the three cases the result stays null, which
     * uploadContacts2 treats as nothing to upload.
     */
    private ArrayList getContactDiffs(ContactSourceType source){
    	Logger2.debug("getContactDiffs("+source+")");
    	
    	HashMap uploadedContacts = null;
    	HashMap localContacts = null;
    	
        ArrayList difflist = null;
    	switch(source){
    	case DEIVCE_EMAIL:
    		uploadedContacts = emailContactsStore.getEmailMap();
    		localContacts = LocalContactQuery.getInstance().getEmailToNameMap();
    		Logger2.verbose("email size:"+localContacts.size());
    		difflist = getContactsDiff2(localContacts, uploadedContacts);
    		// Both maps are cleared once the diff is built; the records already hold copies of the
    		// key and name strings they need.
    		uploadedContacts.clear();
    		localContacts.clear();
    		break;
    	case DEVICE_TEL:
    		uploadedContacts = localContactsStore.getMap();
    		localContacts = LocalContactQuery.getInstance().getPhoneNumberToNameMap();
    		Logger2.verbose("tels size:"+localContacts.size());
    		difflist = getContactsDiff2(localContacts, uploadedContacts);
    		uploadedContacts.clear();
    		localContacts.clear();
    		break;
    	case GTALK:
    		uploadedContacts = gmailContactsStore.getMap();
    		localContacts = GmailContactDao.getInstance().getNonPendingNameMap();
    		Logger2.verbose("gmail size:"+localContacts.size());
    		difflist = getContactsDiff2(localContacts, uploadedContacts);
    		uploadedContacts.clear();
    		localContacts.clear();
    		break;
    	}
    	Logger2.debug("getContactDiffs() end. difflist.size() = "+(difflist!=null?difflist.size():null));
        return difflist;
    }
    
    /**
     * Keys are contact values (email address or phone number) and values are display names. A key
     * only in localContacts becomes ADD, a key in both with a different name becomes UPDATE
     * carrying the local name, and a key only in uploadedContacts becomes DELETE. Example: local
     * {a:Ann, b:Bob}, uploaded {b:Bobby, c:Cy} yields ADD a/Ann, UPDATE b/Bob, DELETE c/Cy.
     * uploadedContacts is modified along the way.
     */
    private ArrayList getContactsDiff2(HashMap localContacts, HashMap uploadedContacts){
    	Logger2.verbose("getContactsDiff(), localContacts.size = " + localContacts.size()
                + ", uploadedContacts.size = " + uploadedContacts.size());

        ArrayList diffs = new ArrayList();

        // With no local contacts an empty list is returned, so no DELETE records are produced even
        // when the uploaded store still holds entries.
        if (localContacts.size() == 0) {
            return diffs;
        }

        // Shortcut for a first upload: everything local is an ADD.
        if (uploadedContacts.size() == 0) {
            for (Object key : localContacts.keySet()) {
                ContactJsonRecord record = new ContactJsonRecord();
                record.value = (String) key;
                record.name = (String) localContacts.get(key);
                record.action = ContactAction.ADD;
                diffs.add(record);
            }
            return diffs;
        }

        for (Object key : localContacts.keySet()) {
            if (!uploadedContacts.containsKey(key)) {
                ContactJsonRecord record = new ContactJsonRecord();
                record.value = (String) key;
                record.name = (String) localContacts.get(key);
                record.action = ContactAction.ADD;
                diffs.add(record);
            } else {
                if (!((String) localContacts.get(key)).equals((String) uploadedContacts.get(key))) {
                    ContactJsonRecord record = new ContactJsonRecord();
                    record.value = (String) key;
                    record.name = (String) localContacts.get(key);
                    record.action = ContactAction.UPDATE;
                    diffs.add(record);
                }
                // Removing each matched key leaves only keys that vanished locally for the DELETE
                // pass below.
                uploadedContacts.remove(key);
            }
        }

        // whatever is left was uploaded before but no longer exists locally
        for (Object key : uploadedContacts.keySet()) {
            ContactJsonRecord record = new ContactJsonRecord();
            record.value = (String) key;
            record.name = (String) uploadedContacts.get(key);
            record.action = ContactAction.DELETE;
            diffs.add(record);
        }

        Logger2.verbose("getContactsDiff() end. diffs.size = " + diffs.size());
        return diffs;
    }
    
    /**
     * A null accountType updates both flags, TEL only the local flag, GOOGLE only the Google flag.
     * The Google flag may always be cleared, but is set true only when the current account has a
     * Google address. Each flag is written only if it changes, and commit writes synchronously
     * before returning.
     */
    public static void updateInitedFlags(Context context, AddressType accountType, boolean bool){
    	AppConfig config = PhoneEngine.getInstance4().getConfig();
    	String contactSyncBundleId = config.getString(ApiConstants.packageName);
		SharedPreferences pref = context.getSharedPreferences(contactSyncBundleId, Context.MODE_PRIVATE);
		if(null==accountType || accountType==AddressType.TEL){
			boolean orgValue = pref.getBoolean(localInitedKey, false);
			if(orgValue != bool){
				pref.edit().putBoolean(localInitedKey, bool).commit();
			}
		}
		if(null==accountType || accountType==AddressType.GOOGLE){
			ProvManager provManager = ProvManager.peekInstance();
			com.belrino.tiger.api.Account account = provManager.getAccount();
			if(!bool || (bool && null!=account && account.hasAddress(AddressType.GOOGLE))){
				boolean orgValue = pref.getBoolean(gmailInitedKey, false);
				if(orgValue != bool){
					pref.edit().putBoolean(gmailInitedKey, bool).commit();
				}
			}
		}
    }
    
    /**
     * Records a successfully uploaded batch in the store matching its source, so the next diff
     * starts from what the server now holds.
     */
    private void applyDiffs(ContactSourceType source, ArrayList diffs) {
    	switch(source){
    	case DEIVCE_EMAIL:
    		emailContactsStore.applyChanges(diffs);
    		break;
    	case DEVICE_TEL:
    		localContactsStore.applyChanges(diffs);
    		break;
    	case GTALK:
    		gmailContactsStore.applyChanges(diffs);
    		break;
    	}
    }
    
    /**
     * Dispatches on ship.address: the email label goes to the email store, the tel label to the
     * phone store, and every other value, including "gtalk" and any unknown type, to the Google
     * store.
     */
    private void markLionUser3(AccountInfo ship) {
		Logger2.debug("markLionUser(), "+ ship.address 
					+ " : " + ship.name + ", "+ ship.primary);
		if(ship.address.equals(ContactSourceType.DEIVCE_EMAIL.getLabel())){
			emailContactsStore.setLionUser(ship.name, ship.primary);
		} else if(ship.address.equals(ContactSourceType.DEVICE_TEL.getLabel())){
			localContactsStore.setLionUser(ship.name, ship.primary);
		} else {
			gmailContactsStore.setLionUser(ship.name, ship.primary);
		}
    }
    
    /**
     * Sends the diff in batches, applying each batch that gets a 200, and returns the status of
     * the last batch sent. A failed batch is not applied, but later batches are still sent, so a
     * 500 followed by a 200 returns 200. After all batches, every AccountInfo the server returned
     * is marked in the stores.
     */
    private int uploadContacts2(ContactSourceType source) throws URISyntaxException, JSONException, IOException {
    	Logger2.debug("uploadContacts("+source+")");
    	
 		ArrayList diffList = getContactDiffs(source);
        if (diffList == null || diffList.size() == 0) {
        	Logger2.debug("uploadContacts() end.");
            // No differences counts as a successful upload.
            return 200;
        }

        JSONArray jsonContacts = new JSONArray();
        ArrayList processedList = new ArrayList();
        int statusCode = 200;
        ArrayList tempList = new ArrayList();
        ContactJsonRecord diff = null;
        // upload in batches of about 6 KB of JSON
        for(Object obj : diffList){
        	diff = (ContactJsonRecord)obj;
        	// The size is checked before adding, so a batch can exceed 6144 characters by one
        	// record: at 6100 characters the next record is still appended, and the record after
        	// that triggers a send and starts the new batch.
        	if (jsonContacts.toString().length() <= 6*1024) {
                jsonContacts.put(diff.toJson());
                processedList.add(diff);
            }else {
                statusCode = sendUploadPost2(source, jsonContacts, tempList);
                if (statusCode == 200) {
                    applyDiffs(source, processedList);
                }

                jsonContacts = new JSONArray();
                processedList.clear();
                jsonContacts.put(diff.toJson());
                processedList.add(diff);
            }
        }
        if (jsonContacts.length() > 0) {
            statusCode = sendUploadPost2(source, jsonContacts, tempList);
            if (statusCode == 200) {
                applyDiffs(source, processedList);
            }
            processedList.clear();
        }
        
        // Server replies from all batches are gathered first and marked only once uploading is
        // done.
        if(tempList.size()>0){
        	AccountInfo ship = null;
        	Iterator itr = tempList.iterator();
            while(itr.hasNext()){
            	ship = (AccountInfo)itr.next();
            	markLionUser3(ship);
            }
        }
        tempList.clear();
        diffList.clear();
        Logger2.debug("uploadContacts() end.");
        return statusCode;
    }
    
    /**
     * Builds the reset request and returns it URL-encoded, with no compression. A null type resets
     * the main account's "deviceTel" and "deviceEmail" lists plus, if present, the Google
     * sub-account's "gtalk" list; TEL resets only the first entry; GOOGLE only the second, and it
     * leaves "data" empty when there is no Google address. Any other type also sends an empty
     * "data" array.
     */
    private String getCompressedStringOfReset(AddressType accountType) throws JSONException {
        Logger2.debug("getCompressedStringOfReset("+accountType+")");
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonOject;
        
        if(accountType == null) {
    		jsonOject = new JSONObject();
    		jsonOject.put("ownerAccountId", account.getAccountId());
    		JSONArray contactType = new JSONArray();
    		jsonOject.put("types", contactType);
			contactType.put(0, "deviceTel");
			contactType.put(1, "deviceEmail");
    		jsonArray.put(jsonOject);
    		
    		if(account.hasAddress(AddressType.GOOGLE)){
    			jsonOject = new JSONObject();
    			jsonOject.put("ownerAccountId", account.getSubAccountIdByName(
    					((com.belrino.tiger.api.AccountInfo) account.getAddresses(AddressType.GOOGLE).get(0)).getToken()));
        		JSONArray gtalkType = new JSONArray();
        		gtalkType.put(0, "gtalk");
        		jsonOject.put("types", gtalkType);
        		jsonArray.put(jsonOject);
    		}
    	} else {
    		if(accountType == AddressType.TEL){
    			jsonOject = new JSONObject();
    			jsonOject.put("ownerAccountId", account.getAccountId());
    			
    			JSONArray contactType = new JSONArray();
    			jsonOject.put("types", contactType);
				contactType.put(0, "deviceTel");
				contactType.put(1, "deviceEmail");
	    		jsonArray.put(jsonOject);
	    	} else if(accountType == AddressType.GOOGLE){
	    		if(account.hasAddress(accountType)){
	    			jsonOject = new JSONObject();
	    			jsonOject.put("ownerAccountId", account.getSubAccountIdByName(
	    					((com.belrino.tiger.api.AccountInfo) account.getAddresses(AddressType.GOOGLE).get(0)).getToken()));
	        		JSONArray gtalkType = new JSONArray();
	        		gtalkType.put(0, "gtalk");
	        		jsonOject.put("types", gtalkType);
	    			jsonArray.put(jsonOject);
	    		}
	    	}
    	}
        
        JSONObject jsonReset = new JSONObject();
        jsonReset.put("platform", "Android");
        jsonReset.put("bundleId", bundleId);
        jsonReset.put("sessionId", account.getSessionId());
        jsonReset.put("mainAccountId", account.getAccountId());
        jsonReset.put("data", jsonArray);
        
        String compressedStr = null;
		// UTF-8 is a charset every Java platform must support, so the raw-string fallback is not
		// expected to run.
		try {
			compressedStr = URLEncoder.encode(jsonReset.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			compressedStr = jsonReset.toString();
			Logger2.error("getCompressedStringOfReset() UnsupportedEncodingException");
		}
        
        Logger2.debug("getCompressedStringOfReset() end. result = "+compressedStr);
        return compressedStr;
    }
    
    /**
     * Acknowledges the indexes in deltaMap and returns true only when the reply is 200 and its
     * "hasMore" value reads "true". Any other status, or "hasMore" not equal to "true", returns
     * false, which ends the polling loop in doGetDelta.
     */
    private boolean sendDeleteDelta2(HashMap deltaMap) throws URISyntaxException, JSONException, IOException {
    	Logger2.debug("sendDeleteDelta("+deltaMap.toString()+")");
    	String uriStr = serverConfig.getString(ApiConstants.urlContactsDeleteDelta)
    			            + getCompressedStringOfDeleteDelta(deltaMap);
    	boolean result = false;
        HttpGet httpGet = new HttpGet();
        httpGet.setURI(new URI(uriStr));
        HttpClient httpClient = new DefaultHttpClient();
        String strResponse;
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            strResponse = EntityUtils.toString(httpResponse.getEntity());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        Logger2.verbose("sendDeleteDelta() strResponse = \r" + strResponse);
        JSONObject jsonResponse = new JSONObject(strResponse);
        JSONObject jsonResult = (JSONObject)jsonResponse.get("result");
        int statusCode = jsonResult.getInt("statusCode");
        if (statusCode == 200) {
            JSONObject jsonData = (JSONObject)jsonResponse.get("data");
            
            String hasMore = jsonData.getString("hasMore");
            if(hasMore.equals("true")){
            	result = true;
            	Logger2.verbose("sendDeleteDelta() end. has more.");
            }
            else {
            	result = false;
            	Logger2.verbose("sendDeleteDelta() end.");
            }
        } else {
        	Logger2.verbose("sendDeleteDelta() end. statusCode : " + statusCode);
        }
        return result;
    }
    
    
    /**
     * Groups the acknowledged indexes by owner: "gtalk" entries go under the Google sub-account
     * when one exists, everything else, including "gtalk" when there is no Google address, under
     * the main account. Example: {"7":"deviceTel", "9":"gtalk"} with a Google address gives two
     * data objects, the Google one first.
     */
    private String getCompressedStringOfDeleteDelta(HashMap deltaMap) throws UnsupportedEncodingException, JSONException{
    	Logger2.debug("getCompressedStringOfDeleteDelta("+deltaMap.toString()+")");
    	JSONArray jsonArray = new JSONArray();
		JSONObject jsonOject = new JSONObject();
		JSONObject jsonGmailOject = new JSONObject();
		
		String deltaType =null;
		
		String deleteAccount = null;
		if(account.hasAddress(AddressType.GOOGLE)){
			deleteAccount = account.getSubAccountIdByName(
					((com.belrino.tiger.api.AccountInfo) account.getAddresses(AddressType.GOOGLE).get(0)).getToken());
		}
		JSONArray arrayGmail = new JSONArray();
		JSONArray arrayRest = new JSONArray();
		
    	Set set = deltaMap.keySet();
    	Iterator i = set.iterator();
		while(i.hasNext()){
			String key = (String) i.next();
			String value = (String) deltaMap.get(key);
			deltaType = value;
			
			if("gtalk".equals(deltaType) && null!=deleteAccount){
				JSONObject deltaObject = new JSONObject();
				deltaObject.put("type", deltaType);
				deltaObject.put("nextDeltaIndex", key);
				arrayGmail.put(deltaObject);
			} else {
				JSONObject deltaObject = new JSONObject();
				deltaObject.put("type", deltaType);
				deltaObject.put("nextDeltaIndex", key);
				arrayRest.put(deltaObject);
			}
		}
		
		if(arrayGmail.length()>0){
			jsonGmailOject.put("ownerAccountId", deleteAccount);
			jsonGmailOject.put("contacts", arrayGmail);
			jsonArray.put(jsonGmailOject);
		}
		
		if(arrayRest.length()>0){
			jsonOject.put("ownerAccountId", account.getAccountId());
			jsonOject.put("contacts", arrayRest);
			jsonArray.put(jsonOject);
		}
    	
    	
    	JSONObject jsonObject = new JSONObject();
    	jsonObject.put("data", jsonArray);
    	jsonObject.put("platform", "Android");
    	jsonObject.put("bundleId", bundleId);
    	jsonObject.put("sessionId", account.getSessionId());
    	jsonObject.put("mainAccountId", account.getAccountId());
    	
    	String compressedStr = URLEncoder.encode(jsonObject.toString(), "UTF-8");
        Logger2.debug("getCompressedStringOfDeleteDelta() jsonObject = \r" + jsonObject.toString()
                + "\r compressed : \r" + compressedStr);
        return compressedStr;
    }
    
    /**
     * A request to mark the server as initialized is turned into false when no account is signed
     * in. The flags are written for this thread's accountType, which run may have replaced, and
     * both cached copies are then reread from preferences.
     */
    protected void setInitedOnServer(boolean isInit) {
        Logger2.verbose("setInitedOnServer("+accountType+", "+isInit+"), hasLocalContactsInitOnServer = "+localInitedOnServer);
        
        if(isInit){
        	ProvManager provManager = ProvManager.peekInstance();
        	com.belrino.tiger.api.Account account = provManager.getAccount();
        	if(null == account){
        		isInit = false;
        	}
        }
        
        updateInitedFlags(context, accountType, isInit);
        
        SharedPreferences pref = context.getSharedPreferences(bundleId, Context.MODE_PRIVATE);
        localInitedOnServer = pref.getBoolean(localInitedKey, false);
        gmailInitedOnServer = pref.getBoolean(gmailInitedKey, false);
        
    }

    /**
     * Upload runs only after a successful reset, and the flags are set only after a successful
     * upload; otherwise the failing step's result is returned and the flags stay as they were.
     */
    protected SyncResult doResetAndUpload() {
    	Logger2.debug("doResetAndUpload("+accountType+")");
    	SyncResult result = doReset();
    	if(SyncResult.RESET_SUCCESS == result){
    		result = doUpload();
    	}
    	
    	if(SyncResult.UPLOAD_SUCCESS == result){
    		setInitedOnServer(true);
    	}
    	Logger2.debug("doResetAndUpload() end.");
    	return result;
    }
    
    /**
     * Uploads the phone numbers, then emails, then Google contacts; the || short-circuits, so
     * emails are not sent when the phone upload fails, and any non-200 stops the remaining
     * sources. The Google step runs only when the account has a Google address. A caught exception
     * also leaves UPLOAD_FAIL.
     */
    protected SyncResult doUpload() {
    	Logger2.debug("doUpload("+accountType+")");
    	SyncResult result = SyncResult.UPLOAD_FAIL;
        try {
        	if(null==accountType || accountType==AddressType.TEL){
        		if(uploadContacts2(ContactSourceType.DEVICE_TEL)!= 200
                        || uploadContacts2(ContactSourceType.DEIVCE_EMAIL)!= 200){
                      return result;
                }
        	}
        	
        	if(null==accountType || accountType==AddressType.GOOGLE){
        		if(account.hasAddress(AddressType.GOOGLE)){
              	  if(uploadContacts2(ContactSourceType.GTALK)!= 200){
                        return result;
                  }
        		}
        	}
            
            result = SyncResult.UPLOAD_SUCCESS;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    	
    	Logger2.verbose("doUpload() end");
        return result;
    }

    /**
     * Sends the reset and, on 200, empties the local stores of the reset scope so the next diff
     * starts from nothing and every current contact goes up as an ADD. Any other final status or a
     * caught exception returns RESET_FAIL and leaves the stores untouched.
     */
    protected SyncResult doReset() {
    	Logger2.debug("doReset("+accountType+")");
    	SyncResult result = SyncResult.RESET_FAIL;
    	
    	try {
			int statusCode = sendReset2(accountType);
            int tryTimes = 0;
            // retry while the server answers 1101
            while (statusCode == 1101 && tryTimes<=10) {
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    Logger2.debug("doReset(). InterruptedException"+ e);
                }
                statusCode = sendReset2(accountType);
                tryTimes++;
            }
            
            if (statusCode == 200) {
            	result = SyncResult.RESET_SUCCESS;
            	if(null==accountType || accountType==AddressType.TEL) {
            		localContactsStore.clearAll();
                	emailContactsStore.clearAll();
            	}
            	if(null==accountType || accountType==AddressType.GOOGLE) {
            		if(account.hasAddress(AddressType.GOOGLE))
            			gmailContactsStore.clearAll();
            	}
            }
            
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
        Logger2.debug("doReset() end. result = "+result.name());
        return result;
    }
    
    /**
     * Repeats get-delta and acknowledge rounds. blHasMore is cleared at the start of each round,
     * so the loop stops when a round returns no indexes or the acknowledgement reports no more; a
     * non-200 get-delta or any caught exception yields GET_DELTA_FAIL.
     */
    protected SyncResult doGetDelta() {
    	Logger2.debug("doGetDelta()");
    	SyncResult result = SyncResult.GET_DELTA_SUCCESS;
    	int getDeltaResult = 200;
    	boolean blHasMore = true;
        try {
        	HashMap deltaMap = new HashMap();
        	while(blHasMore){
        		blHasMore = false;
        		getDeltaResult = sendGetDelta2(deltaMap);
        		if (getDeltaResult != 200) {
        			return SyncResult.GET_DELTA_FAIL;
                }
        		// An empty map means nothing to acknowledge, so the loop ends with
        		// GET_DELTA_SUCCESS.
        		if(deltaMap.size()!=0){
        			blHasMore = sendDeleteDelta2(deltaMap);
            		// Cleared so the next round's indexes are not mixed with ones already
            		// acknowledged.
            		deltaMap.clear();
        		}
        	}
        } catch (URISyntaxException e) {
            e.printStackTrace();
            result = SyncResult.GET_DELTA_FAIL;
        } catch (JSONException e) {
            e.printStackTrace();
            result = SyncResult.GET_DELTA_FAIL;
        } catch (IOException e) {
            e.printStackTrace();
            result = SyncResult.GET_DELTA_FAIL;
        }
        
        Logger2.debug("doGetDelta() end. result = "+result.name());
        return result;
    }
    
    /**
     * After run this can differ from the constructor's value, because run may replace it with null
     * or GOOGLE.
     */
    public AddressType getAccountType() {
        return accountType;
    }
    
    /**
     * The first three actions share one decision: if phone contacts were never initialized on the
     * server, all types are reset and uploaded; else if the Google contacts were not, Google alone
     * is reset and uploaded; else an explicit RESET_AND_UPLOAD resets the requested type;
     * otherwise a delta poll or plain upload runs, followed by a refresh of the database helper.
     * DELETE resets the server and clears the flags.
     */
    @Override
	public void run() {
        if (account == null) {
            Logger2.debug("run(), no account");
            return;
        }
        long startTime = System.currentTimeMillis();
        SyncResult result = null;
        Logger2.debug("run(), opreateType="+operationType.name());
        
        switch (operationType) {
        case RESET_AND_UPLOAD:
        case UPLOAD:
        case GET_DELTA:
        	if(!localInitedOnServer) {
        		// Overwriting the field widens the reset, upload and flag updates to every type
        		// for the rest of this run.
        		accountType = null;
        		result = doResetAndUpload();
        	} else if(account.hasAddress(AddressType.GOOGLE) && !gmailInitedOnServer){
        		accountType = AddressType.GOOGLE;
        		result = doResetAndUpload();
        	} else if(operationType == SyncAction.RESET_AND_UPLOAD){
        		result = doResetAndUpload();
        	} else {
        		if(operationType == SyncAction.GET_DELTA){
    				result = doGetDelta();
        		} else {
        			result = doUpload();
        		}
        		DatabaseHelper.getInstance().refreshLionUser2();
        	}
            break;
        case DELETE:
        	result = doReset();
            // The flags are cleared whatever doReset returned.
            setInitedOnServer(false);
            break;
        }

        // The result code is the message's what and the SyncResult its obj.
        handler.sendMessage(handler.obtainMessage(result.getCode(), result));
        Logger2.debug("run() end, \u4e0a\u4f20\u8054\u7cfb\u4eba\u603b\u8017\u65f6"+ (System.currentTimeMillis() - startTime));
    }

    /**
     * The thread is started only when an account was available at construction; otherwise nothing
     * runs and the handler receives no message.
     */
    @Override
	public synchronized void start() {
        if (account != null) {
        	super.start();
        } else {
        	Logger2.error("start contact sync fail. account is null.");
        }
    }
}
