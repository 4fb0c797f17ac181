/*
 * Line handler that searches each fetched line for the configured credit pattern and stores the
 * first match on the account as its credit.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CreditCallback implements LineHandler {
	Pattern creditPattern;
	private final GtalkAccount account;
	final GvoiceLoginManager owner;
	
	CreditCallback(GvoiceLoginManager owner, GtalkAccount account) {
		this.owner = owner;
		this.account = account;
		// The pattern is compiled once, here, from configuration, so a later configuration change
		// does not affect an existing callback.
		creditPattern = Pattern.compile(PhoneEngine.getInstance().getConfig().getString(
				ApiConstants.gvoiceCreditPattern));
	}

	public boolean accept(String line, Object[] custom) {
		if (line == null) {
		return false;
		}
		// Extract credit
		Matcher m = creditPattern.matcher(line + "\n");
		// A newline is appended so a pattern that expects a line end can match; group(0) is the
		// whole match, not a capture group.
		if (m.find()) {
			MatchResult mr = m.toMatchResult();
			String credit = mr.group(0);
			Logger2.debug("refreshGvoiceCreditAsync, credit = " + credit);
			account.setCredit(credit);
			return true;
		}
		return false;
	}

}
