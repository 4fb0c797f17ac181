/*
 * Syncs the device's phone-number contacts with a contacts server for the TEL account, by filling
 * in ContactSyncThread's reset, upload and get-delta hooks. Every request carries a JSON user
 * object holding the account impu. It is encrypted with the key from serverConfig, URL-encoded and
 * appended to a GET URL. Each response is JSON whose result.statusCode must be 200 to count as
 * success. doUpload diffs the stored uploaded snapshots against the current contacts, sends the
 * deltas in size-limited batches, stores each accepted batch and flags the users the server
 * returns. doGetDelta pulls the server's flag changes and acknowledges them by count. batchSize is
 * kept across buildBatch calls and adapts to the encoded size.
 */
package com.belrino.tiger.contacts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.AccountInfo;
import com.belrino.tiger.api.AddressType;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.dao.ContactLoader;
import com.belrino.tiger.dao.ContactQueryType;
import com.belrino.tiger.dao.UploadedContactStore;
import com.belrino.tiger.phone.PhoneRouter;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.AesCodec;

public class TelContactsSyncTask extends ContactSyncThread {

    /**
     * Starting number of deltas per batch. buildBatch shrinks it when a batch is too large and
     * grows it when a batch is small, and the new value carries over to the next batch.
     */
    private int batchSize = 30;

    public TelContactsSyncTask(SyncAction action, Context context, Handler handler) {
        super(AddressType.TEL, action, context, handler);
    }

    /**
     * Reads the impu of the account's first TEL address. A null anywhere on that chain is caught
     * and gives null, which every build method treats as failure.
     */
    private String getImpu() {
        String impu = null;
        try {
            AccountInfo account = (AccountInfo) ProvManager.peekInstance().getAccount().getAddresses(AddressType.TEL).get(0);
            impu = account.getImpu();
        } catch (NullPointerException e) {
            Logger2.error("Null when getting impu");
        }
        return impu;
    }

    /**
     * For bulk upload
     * @param uploadList The pending deltas to upload.
     * @param tailList A reusable list for storing the entries of the batch.
     * @return A data string ready to upload to server
     */
    private String buildBatch(LinkedList uploadList, LinkedList tailList) {
        String json = null;
        String impu = getImpu();
        if (TextUtils.isEmpty(impu)) {
            Logger2.error("Empty impu.");
        } else {
            try {
                JSONObject user = new JSONObject().put("impu", impu);
                JSONObject data = new JSONObject();
                data.put("user", user);

                // COMMENT: Use loop so we could refill the tail list.
                String compressed;
                // If tailList is empty, up to batchSize deltas are moved into it and encoded. If
                // the result is over 4096 characters, batchSize drops by min(batchSize-1, 2) and
                // that many deltas go back to the head of uploadList before retrying. Example: 30
                // deltas too large gives count 2, batchSize 28, and 28 deltas retried. At
                // batchSize 1 the count is 0, and the single delta is sent even if it is
                // oversized.
                while (true) {
                    if (tailList.isEmpty()) {
                        moveFirst(uploadList, tailList, batchSize);
                    }
                    JSONArray contactList = new JSONArray();
                    for (Object tailElement : tailList) {
                        ContactDelta delta = (ContactDelta) tailElement;
                        contactList.put(delta.toJson());
                    }
                    data.put("contacts", contactList);
                    // The limit applies to the final URL-encoded string, not to the raw JSON.
                    compressed = compressAndEncode(data);
                    if (compressed.length() > 4096) {
                        // COMMENT: Put tail elements back to upload.
                        int count = Math.min(batchSize - 1, 2); // Do not set batch size to 0.
                        if (count == 0) {
                            break; // A single contact is sent on its own.
                        }
                        batchSize -= count;
                        moveFirst(tailList, uploadList, count);
                    } else {
                        // Success
                        break;
                    }
                }
                json = compressed;

                // The thresholds are 70% and 90% of the 4096 limit. Between them batchSize stays
                // the same, so a 3000-character batch leaves it unchanged.
                if (json.length() < 2867.2) {
                    // Start at batch size 30 and grow the batch while the request
                    // stays below 70% of the size limit; shrink it above 90%.
                    batchSize++;
                } else if (json.length() > 3686.4) {
                    // The floor of 1 keeps the next moveFirst taking at least one delta.
                    batchSize = Math.max(1, batchSize - 2);
                }
            } catch (Exception e) {
                Logger2.error(e.getMessage());
                json = null;
            }
        }
        return json;
    }

    /**
     * Moves up to count elements one at a time from the head of from onto the head of to, stopping
     * early once from is empty. Each move reverses the block, so moving deltas to tailList and
     * then back puts them in their original order at the head of uploadList.
     */
    private void moveFirst(LinkedList from, LinkedList to, int count) {
        int i = 0;
        while (i < count && !from.isEmpty()) {
            to.addFirst(from.removeFirst());
            i++;
        }
    }

    /**
     * Uses encodeRequest, not the compressing path that batches use.
     */
    private String buildCreateRequest() {
        String json = null;
        String impu = getImpu();
        if (TextUtils.isEmpty(impu)) {
            Logger2.error("Empty impu.");
        } else {
            try {
                JSONObject data = new JSONObject();
                JSONObject user = new JSONObject();
                // The id runs from the first "+" up to but not including the first "." and keeps
                // the "+". If either character is missing, or a "." comes before the "+",
                // substring throws, the exception is caught and null is returned.
                String id = impu.substring(impu.indexOf("+"), impu.indexOf("."));
                user.put("id", id)
                        .put("token", PhoneRouter.peekInstance().getDeviceToken3())
                        .put("bundleId", "com.example.lion")
                        .put("platform", "Android")
                        .put("type", "lion")
                        .put("impu", impu);
                data.put("user", user);
                json = encodeRequest(data.toString());
            } catch (Exception e) {
                json = null;
                Logger2.error(e.getMessage());
            }
        }
        return json;
    }

    /**
     * Builds the same impu-only payload as buildDeltaRequest; the two requests differ only in the
     * URL they are sent to.
     */
    private String buildDeleteRequest() {
        String json = null;
        String impu = getImpu();
        if (TextUtils.isEmpty(impu)) {
            Logger2.error("Empty impu.");
        } else {
            try {
                JSONObject data = new JSONObject();
                JSONObject user = new JSONObject().put("impu", impu);
                data.put("user", user);
                json = encodeRequest(data.toString());
            } catch (Exception e) {
                json = null;
                Logger2.error(e.getMessage());
            }
        }
        return json;
    }

    private String buildDeltaRequest() {
        String json = null;
        String impu = getImpu();
        if (TextUtils.isEmpty(impu)) {
            Logger2.error("Empty impu.");
        } else {
            try {
                JSONObject data = new JSONObject();
                JSONObject user = new JSONObject().put("impu", impu);
                data.put("user", user);
                json = encodeRequest(data.toString());
            } catch (Exception e) {
                json = null;
                Logger2.error(e.getMessage());
            }
        }
        return json;
    }

    /**
     * Adds the number of delta entries the server should delete, as set by doGetDelta after each
     * round.
     */
    private String buildCountRequest(int count) {
        String json = null;
        String impu = getImpu();
        if (TextUtils.isEmpty(impu)) {
            Logger2.error("Empty impu.");
        } else {
            try {
                JSONObject data = new JSONObject();
                JSONObject user = new JSONObject().put("impu", impu);
                data.put("user", user);
                data.put("count", count);
                json = encodeRequest(data.toString());
            } catch (Exception e) {
                json = null;
                Logger2.error(e.getMessage());
            }
        }
        return json;
    }

    /**
     * Hands the JSON and the contacts key to AesCodec.encryptGzipBase64, then URL-encodes the
     * result as UTF-8. buildBatch measures the length of this returned string.
     */
    private String compressAndEncode(JSONObject data) throws IOException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String json = data.toString();
        Logger2.debug("Compressing and encoding " + json.length() + " characters");
        return URLEncoder.encode(
                AesCodec.encryptGzipBase64(json, serverConfig.getString(ApiConstants.keyContactsEncryption)), "UTF8");
    }

    /**
     * The same as compressAndEncode but calls AesCodec.encryptBase64. It serves the small create,
     * delete, delta and count requests.
     */
    private String encodeRequest(String json) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Logger2.debug("Encoding " + json.length() + " characters");
        return URLEncoder.encode(
                AesCodec.encryptBase64(json, serverConfig.getString(ApiConstants.keyContactsEncryption)), "UTF8");
    }

    /**
     * Decrypts a response field with the same key. There is no URL-decoding here, and the
     * decrypted text is written to the debug log.
     */
    private String decode(String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String json = AesCodec.decryptBase64(data, serverConfig.getString(ApiConstants.keyContactsEncryption));
        Logger2.debug("Decoded: " + json);
        return json;
    }

    /**
     * The payload is concatenated straight after the configured URL, with no separator added here.
     * A new client is made per call and its connection manager is shut down in finally. Any
     * throwable, checked ones included, leaves unchanged through rethrow, and callers catch it as
     * Exception.
     */
    private JSONObject requestJson(String uri, String data) {
        HttpClient client = new DefaultHttpClient();
        try {
            Logger2.debug("Requesting: " + uri);
            HttpUriRequest request = new HttpGet(uri + data);
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            String result = EntityUtils.toString(entity);
            Logger2.debug("Response of request: " + result);
            return new JSONObject(result);
        } catch (Throwable throwable) {
            // rethrow never returns, and the throw keyword only satisfies the compiler's flow
            // check.
            throw rethrow(throwable);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * RESET_SUCCESS only when result.statusCode is 200. A missing field or a request error gives
     * RESET_FAIL.
     */
    protected SyncResult create() {
        Logger2.debug("doCreate()");
        String data = buildCreateRequest();
        SyncResult result = null;
        if (data == null) {
            result = SyncResult.RESET_FAIL;
        } else {
            try {
                JSONObject response = requestJson(serverConfig.getString(ApiConstants.urlContactsCreate), data);
                JSONObject statusObj = response.getJSONObject("result");
                if (200 == statusObj.getInt("statusCode")) {
                    result = SyncResult.RESET_SUCCESS;
                } else {
                    result = SyncResult.RESET_FAIL;
                }
            } catch (Exception e) {
                Logger2.error(e.getMessage());
                result = SyncResult.RESET_FAIL;
            }
        }
        return result;
    }

    @Override
    protected SyncResult doResetAndUpload() {
        Logger2.debug("doResetAndUpload()");
        SyncResult result = create();
        if (SyncResult.RESET_SUCCESS == result) {
            result = doUpload();
        }
        if (SyncResult.UPLOAD_SUCCESS == result) {
            setInitedOnServer(true);
        }
        Logger2.debug("doResetAndUpload() end.");
        return result;
    }

    @Override
    protected SyncResult doReset() {
        Logger2.debug("doReset()");
        SyncResult result = null;
        String data = buildDeleteRequest();
        if (data == null) {
            result = SyncResult.DELETE_ACCOUNT_FAIL;
        } else {
            try {
                JSONObject response = requestJson(serverConfig.getString(ApiConstants.urlContactsDelete), data);
                JSONObject statusObj = response.getJSONObject("result");
                if (200 == statusObj.getInt("statusCode")) {
                    result = SyncResult.DELETE_ACCOUNT_SUCCESS;
                } else {
                    result = SyncResult.DELETE_ACCOUNT_FAIL;
                }
            } catch (Exception e) {
                Logger2.error(e.getMessage());
                result = SyncResult.DELETE_ACCOUNT_FAIL;
            }
        }
        return result;
    }

    @Override
    protected SyncResult doUpload() {
        SyncResult result = SyncResult.UPLOAD_SUCCESS;
        Logger2.debug("doUpload()");
        LinkedList contactsDiff = getContactsDiff3();
        LinkedList tailList = new LinkedList();
        UploadedContactStore store = UploadedContactStore.getInstance();
        // paused is checked only between batches, so a batch already in flight finishes first.
        while (!paused && !contactsDiff.isEmpty()) {
            // buildBatch refills only an empty tailList, so the previous batch must be cleared
            // here.
            tailList.clear();
            String data = buildBatch(contactsDiff, tailList);
            if (data == null) {
                result = SyncResult.UPLOAD_FAIL;
                break;
            } else if (tailList.isEmpty()) {
                break;
            }

            try {
                JSONObject response = requestJson(serverConfig.getString(ApiConstants.urlContactsUpload), data);
                JSONObject statusObj = response.getJSONObject("result");
                Logger2.info(statusObj.toString());
                if (200 == statusObj.getInt("statusCode")) {
                    result = SyncResult.UPLOAD_SUCCESS;
                    // The batch is saved to the store before lionUsers is decoded, so an error
                    // reading that field ends the upload as UPLOAD_FAIL with the batch already
                    // stored.
                    store.applyChanges(tailList);
                    // Mark lion users
                    JSONArray lionUserArray = new JSONArray(
                            decode(response.getString("lionUsers")));
                    for (int i = 0; i < lionUserArray.length(); i++) {
                        markLionUser4(lionUserArray.getString(i), true);
                    }
                } else {
                    result = SyncResult.UPLOAD_FAIL;
                }
            } catch (Exception e) {
                result = SyncResult.UPLOAD_FAIL;
                Logger2.error(e.getMessage());
            }

            if (SyncResult.UPLOAD_SUCCESS == result) {
                Logger2.debug("Synchronized " + tailList.size() + ", " + contactsDiff.size() + " remaining");
            } else {
                break;
            }
        }
        return result;
    }

    @Override
    protected SyncResult doGetDelta() {
        Logger2.debug("doGetDelta()");
        SyncResult result = null;
        String data = buildDeltaRequest();
        if (data == null) {
            result = SyncResult.GET_DELTA_FAIL;
        } else {
            try {
                while (true) {
                    JSONObject response = requestJson(serverConfig.getString(ApiConstants.urlContactsGetDelta), data);
                    JSONObject statusObj = response.getJSONObject("result");
                    if (200 == statusObj.getInt("statusCode")) {
                        String json = decode(response.getString("data"));
                        JSONArray deltaArray = new JSONArray(json);
                        final int deltaCount = deltaArray.length();
                        if (deltaCount == 0) {
                            break;
                        }
                        String action = null;
                        String impu = null;
                        for (int i = 0; i < deltaCount; i++) {
                            JSONObject deltaObj = deltaArray.getJSONObject(i);
                            action = deltaObj.getString("action");
                            impu = deltaObj.getString("tel");
                            if (action.equals("add")) {
                                markLionUser4(impu, true);
                            } else if (action.equals("delete")) {
                                markLionUser4(impu, false);
                            }
                        }
                        // Request to delete delta for a specific amount
                        String deltaRequestData = buildCountRequest(deltaCount);
                        if (deltaRequestData == null) {
                            result = SyncResult.GET_DELTA_FAIL;
                            break;
                        } else {
                            try {
                                JSONObject deltaResponse = requestJson(serverConfig.getString(ApiConstants.urlContactsDeleteDelta), deltaRequestData);
                                JSONObject deltaResponseStatusObj = deltaResponse.getJSONObject("result");
                                if (200 != deltaResponseStatusObj.getInt("statusCode")) {
                                    result = SyncResult.GET_DELTA_FAIL;
                                    break;
                                }
                            } catch (Exception e) {
                                Logger2.error(e.getMessage());
                                result = SyncResult.GET_DELTA_FAIL;
                                break;
                            }
                        }
                    } else {
                        result = SyncResult.GET_DELTA_FAIL;
                        break;
                    }
                }
                if (result == null) {
                    result = SyncResult.GET_DELTA_SUCCESS;
                }
            } catch (Exception e) {
                Logger2.error(e.getMessage());
                result = SyncResult.GET_DELTA_FAIL;
            }
        }
        return result;
    }

    /**
     * Sets or clears the stored contact flag for the given tel value through the record service.
     */
    private void markLionUser4(String impu, boolean flag) {
        Logger2.debug("Marking lion user " + impu + ": " + flag);
        PhoneEngine.getInstance().getRecordService().setContactFlag(impu, flag);
    }

    /**
     * Compares the store's last uploaded snapshots with the contacts loaded now, both keyed by
     * contact id. Stored ids come first and yield update or delete deltas; new ids follow as add
     * deltas. Within each group the order is the HashMap's order.
     */
    private LinkedList getContactsDiff3() {
        Logger2.debug("getContactsDiff()");
        //Return the difference between two snapshots of contacts in the form of delta
        LinkedList result = new LinkedList();
        HashMap lastRecord = UploadedContactStore.getInstance().loadAll();
        HashMap currentSnapshot = ContactLoader.getInstance().loadContactMap(ContactQueryType.NUMBER_ONLY);

        // COMMENT: Get unlinked phones from current contact snapshot.
        HashSet unlinkedPhones = new HashSet();
        for (Object obj : currentSnapshot.values()) {
            ContactSnapshot snapshot = (ContactSnapshot) obj;
            unlinkedPhones.addAll(snapshot.getPhones());
        }

        for (Object obj : lastRecord.keySet()) {
            Long id = (Long) obj;
            if (currentSnapshot.containsKey(id)) {
                ContactSnapshot updatedSnapshot = (ContactSnapshot) currentSnapshot.get(id);
                ContactSnapshot snapshot = (ContactSnapshot) lastRecord.get(id);
                // createUpdate returns null when nothing changed, and such contacts are skipped.
                ContactDelta delta = ContactDelta.createUpdate(snapshot, updatedSnapshot, unlinkedPhones);
                if (delta != null) {
                    result.add(delta);
                }
            } else {
                ContactSnapshot currentSnapshot1 = (ContactSnapshot) lastRecord.get(id);
                ContactDelta delta = ContactDelta.createDelete(currentSnapshot1, unlinkedPhones);
                result.add(delta);
            }
        }

        for (Object obj : currentSnapshot.keySet()) {
            Long id = (Long) obj;
            if (!lastRecord.containsKey(id)) {
                ContactSnapshot snapshot = (ContactSnapshot) currentSnapshot.get(id);
                ContactDelta add = ContactDelta.createAdd(snapshot);
                result.add(add);
            }
        }


        Logger2.debug("getContactsDiff() end");
        return result;
    }

    /**
     * At the call site T is inferred as RuntimeException and the cast is erased, so the original
     * throwable is thrown unchanged without being wrapped or declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t)
            throws T {
        throw (T) t; // rely on vacuous cast
    }

}
