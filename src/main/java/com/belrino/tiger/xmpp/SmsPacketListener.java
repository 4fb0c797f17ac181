/*
 * Handles each incoming aa packet by sending a reply packet and triggering an SMS fetch. After the
 * connection, user and account-level checks, it builds a GvoiceSmsPacket from the received packet
 * and the connection's d(), sends it, cancels the pending poll task and posts an SmsRetryTask to
 * the voice handler.
 */
package com.belrino.tiger.xmpp;

import com.tormerio.log.Logger2;
import com.belrino.tiger.prov.ProvManager;

import org.b.a.b.d;
import org.b.a.b.e;
import org.b.a.b.j;
import org.b.a.m;
import org.b.b.c.aa;

class SmsPacketListener implements m {
	final SmsReceiver owner;
	SmsPacketListener(SmsReceiver owner) {
		this.owner = owner;
	}

	@Override
	public void a(j packet) {
		j iq = null;
		aa smsPacket2 = null;
		d smsConnectPacket1 = null;
		Logger2.debug("processPacket()");
		
		if (null == packet) {
			Logger2.debug("processPacket(), packet is null");
			return;
		}

		if (!owner.xmppService.getRegister().isConnected()) {
			Logger2.debug("processPacket(), XMPPConnection is not connected");
			return;
		}
		if (owner.xmppService.getRegister().getConnection().d() == null) {
			Logger2.debug("processPacket(), username is null, so quit when receiving sms");
			return;
		}
		
		// Only accounts at the highest call level receive SMS.
		if (com.belrino.tiger.api.CallLevel.GTALK_AND_GVOICE_CALL_MSG != 
			ProvManager.peekInstance().getGtalkAccount().getCallLevel()) {
			Logger2.debug("processPacket(), level is not advanced, so quit when receiving sms");
			return;
		}
		
		iq = packet;
		// The cast relies on registration with a filter for aa, as in SmsReceiver and
		// ConnectionRegistrar.
		smsPacket2 = (aa) iq;
		smsConnectPacket1 = new GvoiceSmsPacket(this);
		smsConnectPacket1.a(e.c);
		smsConnectPacket1.g(smsPacket2.h());
		smsConnectPacket1.i(owner.xmppService.getRegister().getConnection().d());
		smsConnectPacket1.h(smsPacket2.j());
		owner.xmppService.getRegister().getConnection().a(smsConnectPacket1);

		// Removing the pending poll first keeps it from running beside the fetch posted next;
		// SmsRetryTask re-arms it after a failed fetch.
		owner.xmppService.getGvoiceHandler().removeCallbacks(owner.pollTask);

		owner.xmppService.getGvoiceHandler().post(new SmsRetryTask(this));
	}
}
