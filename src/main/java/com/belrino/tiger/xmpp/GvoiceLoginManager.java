/*
 * Logs in with user credentials against a form endpoint, then loads the voice account page to fill
 * the account's number, SMS token, call level and forwarding phones. login3 posts the credentials
 * through WebInfoFetcher into a FormResponseCollector and stores the returned Auth token as the
 * account's display name. fetchGvoiceInfo passes that token to read the page through
 * GvoiceInfoCollector. refreshCredit fetches the credit page with the same token through
 * CreditCallback.
 */
package com.belrino.tiger.xmpp;

import android.os.Build;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GvoiceLoginManager {
	
	/**
	 * 
	 * @param token
	 * @return 		null: network error or other exception
	 */
	public GvoiceInfo fetchGvoiceInfo(final String token) {
		Logger2.debug("getGvoiceInfo()");
		
		GvoiceInfo result = null;
		
		if (null != token) {
			final GvoiceInfoCollector collector = new GvoiceInfoCollector(this);
			// A null token or a failed fetch leaves the result null, which login3 maps to
			// NETWORK_ERROR.
			if (WebInfoFetcher.getInfoFromWeb2(PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceUrlCheckAccount), 
					collector, 30*1000, token)) {
				result = collector.buildGvoiceInfo(); 
			}
		}
		
		return result;
	}
	
	/**
	 * Returns SUCCESS only when both the token and the account page were fetched; other outcomes
	 * are mapped from the response's Error and Info keys.
	 */
	public LoginResult login3(String userName, String password, final GtalkAccount account) {
		Logger2.debug("login(), user = " + userName);
		String formUrl = "https://www.google.com/accounts/ClientLogin"; 
		// A configured login URL replaces the built-in default.
		if (PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceUrlLogin) != null) {
			formUrl = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceUrlLogin);
		} else {
			Logger2.debug("login(), ConfigurePlistReader.GoogleURLsAPIURLsLogin is null, so just return");
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Phone", new StringBuffer().append(Build.MANUFACTURER)
					.append("/").append(Build.MODEL).append("/").toString());
			headers.put("Framware Version", Build.VERSION.RELEASE);
		}

		StringBuilder postParams = new StringBuilder();
		FormResponseCollector collector = new FormResponseCollector(this);

		try {

			// Every name and value is URL-encoded as UTF-8 and joined as name=value pairs with
			// '&', then sent as the query string; a null user name or password throws inside
			// encode and ends up as NETWORK_ERROR through the catch.
			postParams.append(
				URLEncoder.encode("accountType", "UTF-8")).append("=").
				append(URLEncoder.encode("GOOGLE", "UTF-8")).append("&").
				append(URLEncoder.encode("Email", "UTF-8")).append("=").
				append(URLEncoder.encode(userName, "UTF-8")).append("&").
				append(URLEncoder.encode("Passwd", "UTF-8")).append("=").
				append(URLEncoder.encode(password, "UTF-8")).append("&")
				.append(URLEncoder.encode("service", "UTF-8")).append("=")
				.append(URLEncoder.encode("grandcentral", "UTF-8"))
				.append("&").append(URLEncoder.encode("source", "UTF-8"))
				.append("=")
				.append(URLEncoder.encode("ihandysoft-belrino-1.0", "UTF-8"));;
			
		} catch (Exception e) {
			e.printStackTrace();
			Logger2.debug("login(), UnsupportedEncodingException happens");
			return LoginResult.NETWORK_ERROR;
		}

		if (!WebInfoFetcher.getInfoFromWeb2(formUrl + "?" + postParams.toString(), collector, 5*1000, null)) {
			return LoginResult.NETWORK_ERROR;
		}
		
		HashMap response = collector.getFields();
		// A non-empty Auth means login succeeded; the token goes into the display name, which the
		// page, SMS and credit fetches later pass as their token.
		if (!TextUtils.isEmpty((String)response.get("Auth"))) {
			account.setDisplayName((String)response.get("Auth"));
			Logger2.debug("login(), get gvoice token successfully");
			GvoiceInfo gvoiceInfo = fetchGvoiceInfo(account.getDisplayName());
			if (null == gvoiceInfo) {
				return LoginResult.NETWORK_ERROR;
			}
			
			// Fields missing from an incomplete page are copied as null, e.g. number stays null
			// unless the level is the highest.
			account.setGvoiceNumber(gvoiceInfo.number);
			account.setAlias(gvoiceInfo.smsToken);
			account.setUserLevel(gvoiceInfo.accountLevel);
			account.setForwardNumbers(gvoiceInfo.forwardInfo);

			Logger2.debug("login(), get gvoice info successfully, number = " + gvoiceInfo.number +
					", account level = " + 
					gvoiceInfo.accountLevel);

			return LoginResult.SUCCESS;

		} else {

			// No Error key means the response could not be read. BadAuthentication is refined by
			// Info, and any Error other than these is reported as a network error.
			String error = (String) response.get("Error");
			if (null == error) {
				return LoginResult.NETWORK_ERROR;
			} else if (error.equals("BadAuthentication")) {
				String info = (String) response.get("Info");

				if ("InvalidSecondFactor".equals(info)) {
					return LoginResult.INVALID_SECOND_FACTOR;
				} else if ("WebLoginRequired".equals(info)) {
					return LoginResult.WEB_LOGIN_REQUIRED;
				} else {
					return LoginResult.USER_OR_PASSWD_WRONG;
				}
			} else if (error.equals("AccountDisabled")) {
				return LoginResult.ACCOUNT_DISABLED;
			} else {
				return LoginResult.NETWORK_ERROR;
			}
		}
	}

	

	/**
	 * get credit asynchronously
	 */
	public void refreshCredit() {
		// Without a gtalk account nothing is fetched; the cast expects the channel to be a
		// GtalkAccount.
		ChannelInfo ch = ProvManager.peekInstance().getGtalkAccount();
		if(ch != null) {
			GtalkAccount account = (GtalkAccount)ch;
			String url = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceFetchCredit);
			
			final CreditCallback gc = new CreditCallback(this, account);
			
			// The fetch result is ignored; the credit changes only if CreditCallback matched a
			// line.
			WebInfoFetcher.getInfoFromWeb2(url, gc, 0, account.getDisplayName());
		}
	}
}
