/*
 * Fetches new SMS from the voice inbox page when triggered by incoming aa packets through
 * SmsPacketListener, by scheduleReceive, or by the poll task after a failure. The constructor
 * publishes itself as the static instance and registers the packet listener on future connections
 * through ConnectionRegistrar, and on the current one if it is connected. receiveSms2 runs
 * GvoiceSmsFetcher over the page, and the fetcher calls onSmsParsed to store each new message.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.CallLevel;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.ChannelInfo;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneType;
import com.belrino.tiger.audio.Message2;
import com.belrino.tiger.audio.MessageStats;
import com.belrino.tiger.audio.TextMessage;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.prov.GtalkAccount;
import com.belrino.tiger.prov.ProvManager;

import org.b.a.a.e;
import org.b.a.c_2;
import org.b.a.m;
import org.b.b.c.aa;

/**
 * Periodically poll for new sms
 * 
 */
public class SmsReceiver {
	XmppManager xmppService;
	public SmsReceiver(XmppManager xmppService) {
		this.xmppService = xmppService;
		// Each construction replaces the static instance.
		SmsReceiver.instance = this;
		smsFetcher = new GvoiceSmsFetcher(this);
		c_2.a(new ConnectionRegistrar(this));
		// Field initializers run before this body, so packetListener is already set here.
		if(xmppService.getRegister().isConnected()) {
			xmppService.getRegister().getConnection().a(packetListener, new e(aa.class));
		}
	}
	
	private static SmsReceiver instance;
	public static SmsReceiver getInstance() {
		return instance;
	}
	
	private GvoiceSmsFetcher smsFetcher;
	
	SmsFetchRetryRunnable pollTask = new SmsFetchRetryRunnable(this);
	
	final m packetListener = new SmsPacketListener(this);

	/**
	 * Fetches new sms from the gvoice web service.
	 * 
	 */
	final boolean receiveSms2() {
		Logger2.debug("receiveSms()");
		// Without an account this returns true, which SmsRetryTask takes as no retry needed.
		final GtalkAccount account = (GtalkAccount)ProvManager.peekInstance().getGtalkAccount();
		if(account == null) {
			return true;
		}
		String url = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.gvoiceUrlFetchSms);
		
		// The display name holds the token that GvoiceLoginManager.login3 stored.
		return WebInfoFetcher.getInfoFromWeb2(url, smsFetcher, 0, account.getDisplayName());
	}

	public void onSmsParsed(String number, String userName, long time, String message) {
		Logger2.debug("onSmsParsed(), from = " + number + ", time = " + time + ", content = " + message);
		
		Message2 portSms = new Message2(PhoneType.XMPP_PHONE, CallType.XMPP_TO_NUMBER, 
				number, userName, 
				new TextMessage(message), false, MessageStatus.SUCCESS);

		// The receive time is the server-adjusted time computed by the fetcher.
		portSms.setReceivedTime(time);	
		MessageStore.getInstance().insertMessage(portSms);

		MessageStats.logReceived("SMS", portSms.getContent()
				.getType().toString());
	}

	/**
	 * Schedules an sms fetch on the gvoice handler.
	 */
	public void scheduleReceive() {
		ChannelInfo ch = ProvManager.peekInstance().getGtalkAccount();
		if(ch == null) {
			return;
		}
		// Only accounts at the highest level fetch SMS.
		if(CallLevel.GTALK_AND_GVOICE_CALL_MSG != ch.getCallLevel()) {
			return;
		}
		
		// The fetch runs on the voice handler's thread, not the caller's.
		xmppService.getGvoiceHandler().post(new ReceiveSmsTask(this));
	}

}
