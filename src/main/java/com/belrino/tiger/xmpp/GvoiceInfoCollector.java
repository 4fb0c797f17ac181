/*
 * Scans an account page line by line for four markers: the raw number, the _rnr_se token, the
 * _gcData variable and the phones JSON. Each hit increments fieldCount. buildGvoiceInfo then turns
 * what was found into a GvoiceInfo, choosing the call level from how much was found.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.tormerio.log.Logger2;
import com.belrino.tiger.api.CallLevel;

import org.json.JSONException;
import org.json.JSONObject;

class GvoiceInfoCollector implements LineHandler {

	private JSONObject forwardInfo;
	private boolean gcDataFound;
	
	private String gvoiceNumber; //gvoice number before format
	private String smsToken;
	private int fieldCount;
	final GvoiceLoginManager owner;
	GvoiceInfoCollector(GvoiceLoginManager owner) {
		this.owner = owner;
		gcDataFound = false;
		fieldCount = 0;
		forwardInfo = null;
	}

	public GvoiceInfo buildGvoiceInfo() {
		Logger2.debug("AccountLevelDealer, getGvoiceInfos()");
		GvoiceInfo gvoiceInfo = new GvoiceInfo(owner);
		
		// Fewer than four hits means the page was incomplete, so only the basic level is returned
		// and no other field is copied.
		if (4 > fieldCount) {
			Logger2.debug("AccountLevelDealer, getGvoiceInfos(), did not get enough parameters");
			gvoiceInfo.accountLevel = CallLevel.GTALK_CALL_MSG;
			return gvoiceInfo;
		}
		
		gvoiceInfo.forwardInfo = forwardInfo;

		// _gcData alone grants the call level without messages; the message level needs a valid
		// number below.
		gvoiceInfo.accountLevel = (gcDataFound ? CallLevel.GTALK_AND_GVOICE_CALL : CallLevel.GTALK_CALL_MSG);

		Logger2.debug("AccountLevelDealer, getGvoiceInfos(), gvoice number before format = " +
				gvoiceNumber);


		if (!TextUtils.isEmpty(smsToken)) {
			gvoiceInfo.smsToken = smsToken;
		}

		if (gvoiceNumber != null) {
			Phonenumber.PhoneNumber phoneNumber;
			try {
				// Region "ZZ" is the unknown region, so only numbers in international + form
				// parse; a parse failure returns the info built so far, without a number.
				phoneNumber = PhoneNumberUtil.getInstance().parse(gvoiceNumber, "ZZ");

			} catch (NumberParseException e) {
				e.printStackTrace();
				return gvoiceInfo;
			}

			// A valid number overrides the level chosen above with the highest one.
			if (PhoneNumberUtil.getInstance().isValidNumber(phoneNumber)) {
				gvoiceInfo.number = gvoiceNumber;
				gvoiceInfo.accountLevel = CallLevel.GTALK_AND_GVOICE_CALL_MSG;
			}
		}

		Logger2.debug("AccountLevelDealer, getGvoiceInfos(), gvoiceNumber = " + gvoiceNumber + 
				"accountLevel = " + gvoiceInfo.accountLevel);

		return gvoiceInfo;
	}
	
	public boolean accept(String line, Object[] custom) {
		if (line.contains("{'raw':")) {
			// Takes the fourth piece between single quotes, e.g. "{'raw': 'N'}" splits into "{",
			// "raw", ": ", "N", so index 3 is N.
			gvoiceNumber = line.split("\\'") [3];
			fieldCount++;
		} else if (line.contains("'_rnr_se'")) {
			smsToken = line.split("\\'") [3];
			fieldCount++;
		} else if (line.contains("var _gcData")){
			gcDataFound = true;
			fieldCount++;
		} else if (line.contains("'phones': ")){
			String forwardInfoStr;
			// Takes the text after the phones marker and drops the line's last character; a JSON
			// error leaves forwardInfo null but still counts the field.
			forwardInfoStr = line.substring(line.indexOf("'phones': ") + "'phones': ".length(), line.length()-1);
			Logger2.debug("forwardInfoStr " + forwardInfoStr);
			try {
				forwardInfo = new JSONObject(forwardInfoStr);
			} catch (JSONException e) {
				Logger2.debug("parse forward info error " + e.getMessage());
			}
			
			fieldCount++;
		}
		
		// True only at exactly four hits; a repeated marker pushes the count past 4, after which
		// this never returns true again.
		if (fieldCount == 4) {
			return true;
		}
		
		return false;
	}
}
