package com.belrino.tiger.xmpp;

import android.content.Context;

import com.tormerio.log.Logger2;

import org.b.a.b.e;
import org.b.a.b.t;
import org.b.a.b.u;
import org.b.a.b.w;
import org.b.a.c_2;
import org.b.a.m;

public class XmppRosterHelper {

	Context context;
	c_2 connection;
	m packetListener = new GtalkFriendListListener(this);
	private XmppRosterHelper(Context aContext) {
		context = aContext;
		c_2.a(new ConnectionCreatedListener2(this));
	}
	private static XmppRosterHelper instance;
	public static XmppRosterHelper getInstance() {
		return instance;
	}

	public static synchronized XmppRosterHelper getInstance(Context aContext) {
		if(instance == null) {
			instance = new XmppRosterHelper(aContext);
		}
		return instance;
	}

	private boolean isConnected() {
		return connection != null && connection.f();
	}

	/**
	 * Removes the given user from the roster.
	 * 
	 * @param userJid
	 * @return false if not connected, true once the packet has been sent
	 */
	public boolean removeRosterEntry(final String userJid) {
		// if client is not connected to the server, don't bother
		if (!isConnected())
			return false;

		// create the roster packet, to be filled bellow
		u rosterItem = new u(userJid, null);
		rosterItem.a(w.remove);
		t roster = new t();
		roster.a(rosterItem);
		roster.a(e.b);
		connection.a(roster);

		return true;
	}

	public void sendRosterPacket() {
		try {
			if (isConnected()) {
				Logger2.debug("sendRosterPacket()");
				t roster = new t();
				connection.a(roster);
			} else {
				return;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			Logger2.debug("java.lang.IllegalStateException : Not connected to server.");
		}
	}
}
