/*
 * Plain result holder, filled by GvoiceInfoCollector.buildGvoiceInfo and copied onto the account
 * by GvoiceLoginManager.login3.
 */
package com.belrino.tiger.xmpp;

import com.belrino.tiger.api.CallLevel;

import org.json.JSONObject;

public class GvoiceInfo {
	public CallLevel accountLevel;
	public String number;
	public String smsToken;
	public JSONObject forwardInfo;
	final GvoiceLoginManager owner;
	public GvoiceInfo(GvoiceLoginManager owner) {
		this.owner = owner;
	}
}
