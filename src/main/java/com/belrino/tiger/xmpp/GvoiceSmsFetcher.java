/*
 * Line handler that parses the SMS inbox response, keeping its per-fetch state in an SmsRowParser
 * held in custom[0]. A one-line JSON block gives conversation metadata. Each div with an id opens
 * a conversation from that JSON. Each sms-row div collects HTML until a closing div, then becomes
 * one message with a rebuilt timestamp if it is not older than the last received SMS. On
 * </response> all messages are sorted, given strictly increasing times, passed to
 * SmsReceiver.onSmsParsed, and the last time is saved as the new mark.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.dao.GmailAccountInfoDao;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.ProvManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class GvoiceSmsFetcher implements LineHandler {

	final SmsReceiver owner;
	public GvoiceSmsFetcher(SmsReceiver owner) {
		this.owner = owner;
	}

	/**
	 * Returns the text between the first occurrence of start and the next double quote, e.g. start
	 * id=" on <div id="x1" class=... gives x1; start is used as a regex and must occur in src.
	 */
	private String getMidString(String start, String src) {
		String[] parts;
		parts = src.split(start, 2);
		parts = parts[1].split("\"");
		return parts[0];
	}
	
	/**
	 * Turns the HTML collected for one row into a message for the most recent conversation; rows
	 * sent by the user (Me:) or with an empty sender yield nothing.
	 */
	private void parseGvoiceMessages(SmsRowParser smsRowParser) {
		if (TextUtils.isEmpty(smsRowParser.content) || smsRowParser.rows.isEmpty()) {
			return;
		}
		SmsConversation smsConversation = (SmsConversation) smsRowParser.rows.get(smsRowParser.rows.size() - 1);
		GVoiceSmsInfo singleGvoiceSmsInfo = new GVoiceSmsInfo(this);

		org.jsoup.nodes.Document doc = org.jsoup.Jsoup.parse(smsRowParser.content.toString());
		// The buffer is cleared before any early return, so the next row starts empty.
		smsRowParser.content = "";
		if (smsConversation.state.phoneNumber == null) {
			return;
		}
		org.jsoup.select.Elements elements = doc.getElementsByTag("span");
		
		String[] timeInfos = null;
		for (org.jsoup.nodes.Element element : elements) {
			String type = element.attr("class");
			if ("gc-message-sms-from".equals(type)) {
				// The label only filters; the sender stored is the conversation's phone number.
				if (!element.text().trim().equals("Me:") && element.text().length() != 0) {
					singleGvoiceSmsInfo.from = smsConversation.state.phoneNumber;
				} else {
					return;
				}
			} else if ("gc-message-sms-text".equals(type)) {
				singleGvoiceSmsInfo.text = element.text();
				
				// A configured signature text is cut out of the body.
				String signature = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceMessageSignatureContent);
				if (!TextUtils.isEmpty(signature) && singleGvoiceSmsInfo.text.contains(signature)) {
					singleGvoiceSmsInfo.text = singleGvoiceSmsInfo.text.replace(signature , "").trim();
				}
			} else if ("gc-message-sms-time".equals(type)) {
				// Splits the row's time, such as "9:05 PM", into the clock part and the AM/PM
				// part; the code below requires such a span in every row.
				timeInfos = element.text().trim().split(" ", 2);							
			}
		}
		
		String antetype = timeInfos[1];
		
		// Calendar.AM_PM takes 0 for AM and 1 for PM.
		int type = 1; //pm
		if (antetype != null && antetype.trim().equals("AM")) {
			type = 0;
		}
		String timeInfo = timeInfos[0];
		String[] dates = timeInfo.split("\\:");
		int hour = Integer.parseInt(dates[0]);
		int min = Integer.parseInt(dates[1]);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The date comes from the conversation start and the time of day from the row. It is built
		// exactly like startMillis in parseJsonMessages, so only their difference matters.
		calendar.set(smsConversation.state.year, smsConversation.state.month, smsConversation.state.day);
		calendar.set(Calendar.AM_PM, type);
		calendar.set(Calendar.HOUR, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long smsTime = calendar.getTimeInMillis();

		// A row time after the start display time on the same date is moved back one day, i.e. by
		// 86,400,000 ms.
		if (smsTime > smsConversation.state.startMillis) {
			smsTime -= (24 * 60 * 60 * 1000);
		}

		// Shifts onto the server clock, e.g. a row 10 minutes before the display start gets
		// startTime minus 600,000 ms.
		long smsTimeAdjust = smsConversation.state.startTime - (smsConversation.state.startMillis - smsTime); 

		ChannelInfo ch = ProvManager.peekInstance().getGtalkAccount();
		if(ch == null) {
			Logger2.debug("deal(), gtalk account is null");
			return;
		}

		// A negative timestamp counts as unset. It is loaded from storage, or on first use set to
		// now corrected by the server offset and saved, so older messages are skipped.
		if (smsRowParser.timestamp < 0) {
			long time = GmailAccountInfoDao.getInstance().getLastReceivedSmsDate(ch.getChannelName());
			if (time > 0) {
				smsRowParser.timestamp = time;
			} else {
				smsRowParser.timestamp = System.currentTimeMillis() - WebInfoFetcher.getServerTimeOffset();
				GmailAccountInfoDao.getInstance().setLastReceivedSmsDate(ch.getChannelName(), smsRowParser.timestamp);
			} 
		}

		// Compared by minute because row times carry only minutes; anything before the stored
		// minute is dropped.
		if (PhoneNumberUtils.floorToMinute(smsTimeAdjust) >= PhoneNumberUtils.floorToMinute(smsRowParser.timestamp)) {
			/**
			 * discard the message if an identical one is already stored,
			 * since gvoice only reports the time to the minute.
			 */
			if (PhoneNumberUtils.floorToMinute(smsTimeAdjust) == PhoneNumberUtils.floorToMinute(smsRowParser.timestamp)) {
				// same minute
				if (MessageStore.getInstance().messageExists(singleGvoiceSmsInfo.from, ch.getChannelName(), 
						singleGvoiceSmsInfo.text, false, CallType.XMPP_TO_NUMBER, smsTimeAdjust)) {

					return;
				}

				// One millisecond later keeps this message ordered after the stored one.
				singleGvoiceSmsInfo.time = smsRowParser.timestamp + 1; // one msec after the last received sms
			} else {
				singleGvoiceSmsInfo.time = smsTimeAdjust;
			}

			smsConversation.items.add(singleGvoiceSmsInfo); 
		}
	}

	/**
	 * Tracks whether lines lie inside an sms-row div. Any line with </div> and no <div closes the
	 * row and turns its buffer into a message.
	 */
	private void parseHtmlLine(String line, SmsRowParser smsRowParser) {
		if (line.contains("<div")) {
			// <div id='2-0'
			// class="gc-message-list-spacer"></div>
			if (line.contains("id=\"")) {
				parseJsonMessages(line, smsRowParser);
			}

			if (line.contains("class=\"")) {
				String type = getMidString("class=\"", line);
				if (type != null && "gc-message-sms-row".equals(type)) {
					smsRowParser.rowBegin = true;
				}
			}
		} else if (line.contains("</div>")) {
			if (smsRowParser.rowBegin) {
				parseGvoiceMessages(smsRowParser);
			}

			smsRowParser.rowBegin = false;
		}

		// The opening row line is buffered, but the closing one is not, since rowBegin was cleared
		// above.
		if (smsRowParser.rowBegin) { // <div
			// class="gc-message-sms-row">

			smsRowParser.content += line;
			smsRowParser.content += "\n";
		}
	}

	/**
	 * The conversation is added before its fields are read, so a missing key or field leaves a
	 * partly filled entry after the JSONException is printed.
	 */
	private void parseJsonMessages(String line, SmsRowParser smsRowParser) {
		String messageId = getMidString("id=\"", line);
		if (messageId != null) {
			try {
				JSONObject messages = smsRowParser.json.getJSONObject(messageId);

				SmsConversation smsConversation = new SmsConversation(this);
				smsRowParser.rows.add(smsConversation);
				smsConversation.state.startTime = messages.getLong("startTime");
				// Expects "M/D/YY h:mm AM"; the two-digit year becomes 2000 plus it.
				String[] dates = messages.getString("displayStartDateTime").split(" ");
				String dataInfo = dates[0];
				String[] year = dataInfo.split("\\/");
				smsConversation.state.month = Integer.parseInt(year[0]);
				smsConversation.state.day = Integer.parseInt(year[1]);
				smsConversation.state.year = Integer.parseInt(year[2]) + 2000;

				String timeInfo = dates[1];
				String anteInfo = dates[2];
				String[] timeInfos = timeInfo.split("\\:");

				int hour = Integer.parseInt(timeInfos[0]);
				int min = Integer.parseInt(timeInfos[1]);
				int type = 1;//pm
				if (anteInfo != null && anteInfo.trim().equals("AM")) {
					type = 0;
				}


				Calendar calendar = Calendar.getInstance();
				calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

				calendar.set(Calendar.YEAR, smsConversation.state.year);
				// Month is set as parsed, matching the row time in parseGvoiceMessages.
				calendar.set(Calendar.MONTH, smsConversation.state.month);
				calendar.set(Calendar.DATE, smsConversation.state.day);
				calendar.set(Calendar.HOUR, hour);
				calendar.set(Calendar.MINUTE, min);
				calendar.set(Calendar.AM_PM, type);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				smsConversation.state.startMillis = calendar.getTimeInMillis();

				smsConversation.state.phoneNumber = messages.getString("phoneNumber");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true on a missing custom array, bad JSON, no messages or no account. It returns
	 * false for ordinary lines and after delivering messages.
	 */
	public boolean accept(String line, Object[] custom) {
		if (custom == null) {
			Logger2.debug("deal(), custom is null, finish");
			return true;
		}
		
		if (line == null) {
			return false;
		}
		
		// State is created on the first line and reused across calls, so the same custom array
		// must be passed for the whole response.
		if (custom[0] == null) {
			custom[0] = new SmsRowParser(this);
		}

		SmsRowParser smsRowParser = (SmsRowParser)custom[0];

		// The JSON must sit on one line between the CDATA markers; only its messages object is
		// kept for parseJsonMessages.
		if (line.contains("<json><![CDATA[") && line.contains("]]></json>")) {
			line = line.trim();
			String jsonString = line.substring("<json><![CDATA[".length(), line.trim().length() - "]]></json>".length());
			try {
				JSONObject json = new JSONObject(jsonString);
				smsRowParser.json = json.getJSONObject("messages");
			} catch (JSONException e) {
				e.printStackTrace();
				return true;
			}
		} else if (line.contains("</response>")) {
			/**
			 * 
			 * so far, all messages are assembled, so sort them.
			 */

			ArrayList<GVoiceSmsInfo> list = new ArrayList<GVoiceSmsInfo>();
			// Traversal order does not matter, because the list is sorted by GVoiceSmsInfo's
			// natural order next.
			for (int i = smsRowParser.rows.size() - 1; i >= 0; i--) {
				SmsConversation sc = (SmsConversation) smsRowParser.rows.get(i);
				for (GVoiceSmsInfo message : (ArrayList<GVoiceSmsInfo>) sc.items) {
					list.add(message);
				}
			}

			if (list.isEmpty()) {
				return true;
			}

			Logger2.debug("deal(), gvoice sms list : " + list.toString());
			Collections.sort(list);

			// E.g. times 100, 100, 100 become 100, 101, 102, so the last entry carries the largest
			// time.
			for (int i = 0; i < list.size(); i++) {
				if (list.size() - 1 == i) {
					break;
				}

				if (list.get(i).time >= list.get(i + 1).time) {
					// keep the times strictly increasing
					list.get(i + 1).time = list.get(i).time + 1;
				}
			}

			ChannelInfo ch = ProvManager.peekInstance().getGtalkAccount();
			if(ch == null) {
				return true;
			}

			for (GVoiceSmsInfo message : list) {
				owner.onSmsParsed(message.from, ch.getChannelName(), message.time, message.text);
			}
			// The last, largest time becomes the mark that parseGvoiceMessages reads on the next
			// fetch.
			GmailAccountInfoDao.getInstance().setLastReceivedSmsDate(ch.getChannelName(), list.get(list.size() - 1).time);

			Logger2.debug("deal(), finish");

			return false;
		} else {
			parseHtmlLine(line, smsRowParser);
		}
		
		return false;
	}
}
