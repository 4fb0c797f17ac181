/*
 * Reports analytics on contact imports, at most once per flag. Two boolean flags in a private
 * SharedPreferences file named after the package guard the two entry points.
 * recordGtalkContactsImport checks and sets the local flag, then runs ContactStatsTask on a new
 * thread, which calls reportPhoneContactStats. recordGtalkContactsImported checks and sets the
 * gtalk flag and reports the count it is given. Each report turns counts into fixed range labels,
 * puts them into a new PendingDataCache and flushes it.
 */
package com.belrino.tiger.contacts;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrino.tiger.dao.LocalContactQuery;
import com.belrino.tiger.util.PendingDataCache;

import java.util.HashMap;
import java.util.Map;

public class ContactImportStats {

    private static String gtalkRecordedKey = "share_pref_key_gtalk_contact_import_flurry_recorded";
    private static String localRecordedKey = "share_pref_key_local_contact_import_flurry_recorded";

    public static void recordGtalkContactsImport(Context context) {
        if (isImportRecorded(context, true))
            return;

        // The flag is committed synchronously before the thread starts, so a second call returns
        // early even while the first report is still running; a report that then fails is not
        // retried.
        markImportRecorded(context, true);

        Thread thread = new Thread(new ContactStatsTask());
        thread.start();
    }

    public static void recordGtalkContactsImported(Context context, int gtalkContactsCount) {
        if (isImportRecorded(context, false))
            return;
        markImportRecorded(context, false);
        reportGtalkCount(gtalkContactsCount);
    }

    /**
     * isLocal true selects the local key and false the gtalk key; a key never written reads as
     * false.
     */
    private static boolean isImportRecorded(Context context, boolean isLocal) {

        SharedPreferences sharedPres = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (isLocal) {
            return sharedPres.getBoolean(localRecordedKey, false);
        } else {
            return sharedPres.getBoolean(gtalkRecordedKey, false);
        }
    }

    private static void markImportRecorded(Context context, boolean isLocal) {

        SharedPreferences sharedPres = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        if (isLocal) {
            sharedPres.edit().putBoolean(localRecordedKey, true).commit();
        } else {
            sharedPres.edit().putBoolean(gtalkRecordedKey, true).commit();
        }
    }

    static void reportPhoneContactStats() {

		LocalContactQuery contactQuery = LocalContactQuery.getInstance();

		// The reported counts are the sizes of these maps, so each one counts distinct keys.
		HashMap<String, String> phoneMap = contactQuery.getPhoneNumberToNameMap();
		HashMap<String, String> emailMap = contactQuery.getEmailToNameMap();

        PendingDataCache cacheUtil = new PendingDataCache();
        // record contacts which have phone numbers
        if (phoneMap.size() <= 50 && phoneMap.size() >= 0) {
            // Example: 75 entries fail the first test and land in "50-100"; 51 also lands there,
            // while 50 stays in "0-50".
            cacheUtil.put("PhoneContactsImported", "PhoneContacts", "0-50");
        } else if (phoneMap.size() <= 100 && phoneMap.size() > 50) {
            cacheUtil.put("PhoneContactsImported", "PhoneContacts", "50-100");
        } else if (phoneMap.size() <= 300 && phoneMap.size() > 100) {
            cacheUtil.put("PhoneContactsImported", "PhoneContacts", "101-300");
        } else if (phoneMap.size() <= 500 && phoneMap.size() > 300) {
            cacheUtil.put("PhoneContactsImported", "PhoneContacts", "301-500");
        } else if (phoneMap.size() <= 2000 && phoneMap.size() > 500) {
            cacheUtil.put("PhoneContactsImported", "PhoneContacts", "501-2000");
        } else {
            cacheUtil.put("PhoneContactsImported", "PhoneContacts", "2000+");
        }

        // record contacts which have emails
        if (emailMap.size() <= 10 && emailMap.size() >= 0) {
            // Email buckets use their own bounds of 10, 50, 200 and 500; e.g. 11 entries give
            // "11-50" and 501 give "500+".
            cacheUtil.put("PhoneContactsImported", "WithEmail", "0-10");
        } else if (emailMap.size() <= 50 && emailMap.size() > 10) {
            cacheUtil.put("PhoneContactsImported", "WithEmail", "11-50");
        } else if (emailMap.size() <= 200 && emailMap.size() > 50) {
            cacheUtil.put("PhoneContactsImported", "WithEmail", "51-200");
        } else if (emailMap.size() <= 500 && emailMap.size() > 200) {
            cacheUtil.put("PhoneContactsImported", "WithEmail", "201-500");
        } else {
            cacheUtil.put("PhoneContactsImported", "WithEmail", "500+");
        }

        // record contacts which have Gmail address
        int emailFromGmailCount = countGmailContacts(emailMap);
        // The Gmail count comes from the same email map, so it can never exceed the email count
        // reported above.
        if (emailFromGmailCount <= 10 && emailFromGmailCount >= 0) {
            cacheUtil.put("PhoneContactsImported", "WithGmail", "0-10");
        } else if (emailFromGmailCount <= 50 && emailFromGmailCount > 10) {
            cacheUtil.put("PhoneContactsImported", "WithGmail", "11-50");
        } else if (emailFromGmailCount <= 200 && emailFromGmailCount > 50) {
            cacheUtil.put("PhoneContactsImported", "WithGmail", "51-200");
        } else if (emailFromGmailCount <= 500 && emailFromGmailCount > 200) {
            cacheUtil.put("PhoneContactsImported", "WithGmail", "201-500");
        } else {
            cacheUtil.put("PhoneContactsImported", "WithGmail", "500+");
        }

        // All three labels are put into the cache before this single flush, under the event name
        // PhoneContactsImported.
        cacheUtil.flush();
    }

    private static int countGmailContacts(HashMap<String, String> emailMap) {
        if (emailMap.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (Map.Entry<String, String> entry : emailMap.entrySet()) {
            String account = entry.getKey();
            if (account.contains("@gmail")) {
                count++;
            }
        }

        return count;
    }

    private static void reportGtalkCount(int gtalkContactsCount) {

        PendingDataCache cacheUtil = new PendingDataCache();

        // Same bounds as the email buckets; e.g. 200 gives "51-200" and 201 gives "201-500".
        if (gtalkContactsCount <= 10 && gtalkContactsCount >= 0) {
            cacheUtil.put("GtalkContactsImported", "GTalk", "0-10");
        } else if (gtalkContactsCount <= 50 && gtalkContactsCount > 10) {
            cacheUtil.put("GtalkContactsImported", "GTalk", "11-50");
        } else if (gtalkContactsCount <= 200 && gtalkContactsCount > 50) {
            cacheUtil.put("GtalkContactsImported", "GTalk", "51-200");
        } else if (gtalkContactsCount <= 500 && gtalkContactsCount > 200) {
            cacheUtil.put("GtalkContactsImported", "GTalk", "201-500");
        } else {
            cacheUtil.put("GtalkContactsImported", "GTalk", "500+");
        }

        cacheUtil.flush();
    }
}
