/*
 * Opens one kept XMPP connection to the talk.google.com server, reuses it and authenticates it for
 * an account, and drops it on logout. login5 splits the account into user and domain and picks a
 * service name. It builds a connection with createConnection when none is kept for that service
 * and calls i() on it unless f() is already true. It then registers the packet providers and calls
 * a(...) with user, password and a client tag from the phone engine's config. The connection and
 * its service name are state shared by login5 and logout3, and a login that fails after connecting
 * discards the connection so the next call builds a new one.
 */
package com.belrino.tiger.xmpp;

import android.text.TextUtils;

import java.io.File;
import java.security.KeyStore;

import org.apache.harmony.javax.security.auth.GoogleTalkAuthentication;
import org.b.a.c_2;
import org.b.a.f_2;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.phone.PhoneEngine;

public class GtalkLoginManager {

	/**
	 * Kept across calls so that a later login for the same service reuses it; null when none has
	 * been built yet or the last attempt discarded it.
	 */
	private c_2 connection = null;
	
	/**
	 * Service name the kept connection was built for; login5 compares it with the new account's
	 * domain to decide whether to reuse the connection.
	 */
	private String connectionServiceName = null;
	
	/**
	 * Only builds the connection and does not open it. Host and port are fixed at talk.google.com
	 * and 5222, and serverName (the account's domain) goes in as the third argument of f_2. login5
	 * is the only caller, and it records serverName next to the result.
	 */
	private c_2 createConnection(String serverName)
	{
		Logger2.log("serverName = " + serverName);
		
		org.b.a.ag.a(15000);
		
		org.b.a.ag.b(60000);
		
		// X-GOOGLE-TOKEN SASL mechanism
		org.b.a.ae.a("X-GOOGLE-TOKEN", GoogleTalkAuthentication.class);
		
		org.b.a.ae.a("X-GOOGLE-TOKEN");

		f_2 smackConfig = 
				new f_2("talk.google.com", 5222, serverName);
		smackConfig.d(false);
		smackConfig.b(true);
		smackConfig.c(true);
		smackConfig.c(getTrustStoreType());
		smackConfig.d("changeit");

		smackConfig.f(false);
		smackConfig.e(false);

		final String trustStoreLocation =
				System.getProperty("javax.net.ssl.trustStore");

		// Uses the javax.net.ssl.trustStore system property when it is set, else a path under
		// java.home; for example, a java.home of "/system" gives
		// "/system/etc/security/cacerts.bks".
		smackConfig.b(trustStoreLocation != null ? trustStoreLocation :
			System.getProperty("java.home") + File.separator +
				"etc" + File.separator + "security" +
				File.separator + "cacerts.bks");

		c_2 connection = new org.b.a.ah(smackConfig);

		return connection;
	}
	
	/**
	 * Checks for null first, so logout3 can call it before any connection exists.
	 */
	private boolean isConnected() {
		return this.connection != null && this.connection.f();
	}

	/**
	 * Registers the IQ and extension providers used by the Gtalk connection.
	 */
	private void registerIqProviders() {
		// Runs on every login5 that reaches the credential step, so each name and namespace pair
		// is registered again on each such attempt.
		final org.b.a.c.d manager = org.b.a.c.d.a();

		manager.b(org.b.b.c.ax.a, org.b.b.c.ax.b, new org.b.b.d.ab());

		manager.a("new-mail", "google:mail:notify", new org.b.b.d.q());

		manager.b("c", "http://jabber.org/protocol/caps", new org.b.b.d.s());

		manager.b("x", "vcard-temp:x:update", new org.b.b.d.r());
		manager.b(org.b.b.c.bg.a, org.b.b.c.bg.b, new org.b.b.d.ae());

		manager.b(org.b.b.c.y.b, org.b.b.c.y.a, new org.b.b.d.o());
		manager.b(org.b.b.c.w.a, "", new org.b.b.d.n());

		// Jingle sessions
		manager.a("jingle", "urn:xmpp:tmp:jingle", new org.b.b.d.w());

		manager.a("session", "http://www.google.com/session", new org.b.b.d.p());

		manager.a("query", "jabber:iq:private", new org.b.b.h());
		
		// Here, and for jabber:iq:version, a class is passed instead of a provider instance.
		manager.a("query", "jabber:iq:time", org.b.b.c.bn.class);
		
		manager.b("x", "jabber:x:roster", new org.b.b.d.af());

		manager.b("x", "jabber:x:event", new org.b.b.d.aa());

		// Chat states
		manager.b("active", "http://jabber.org/protocol/chatstates", new org.b.b.c.i());

		manager.b("composing", "http://jabber.org/protocol/chatstates", new org.b.b.c.i());

		manager.b("paused", "http://jabber.org/protocol/chatstates", new org.b.b.c.i());

		manager.b("inactive", "http://jabber.org/protocol/chatstates", new org.b.b.c.i());

		manager.b("gone", "http://jabber.org/protocol/chatstates", new org.b.b.c.i());

		manager.b("x", "jabber:x:conference", new org.b.b.f());

		// Service discovery
		manager.a("query", "http://jabber.org/protocol/disco#items", new org.b.b.d.l());

		manager.a("query", "http://jabber.org/protocol/disco#info", new org.b.b.d.k());

		// Data forms
		manager.b("x", "jabber:x:data", new org.b.b.d.h());

		// Multi-user chat
		manager.b("x", "http://jabber.org/protocol/muc#user", new org.b.b.d.z());

		manager.a("query", "http://jabber.org/protocol/muc#admin", new org.b.b.d.x());
		manager.a("query", "http://jabber.org/protocol/muc#owner", new org.b.b.d.y());
		
		manager.b("x", "jabber:x:delay", new org.b.b.d.i());

		manager.a("query", "jabber:iq:version", org.b.b.c.by.class);

		// VCard
		manager.a("vCard", "vcard-temp", new org.b.b.d.ah());

		// Offline messages
		manager.a("offline", "http://jabber.org/protocol/offline", new org.b.b.c.be());
		// The same offline name and namespace also go through a(...) above, each with a different
		// provider object.
		manager.b("offline", "http://jabber.org/protocol/offline", new org.b.b.c.bb());

		manager.a("query", "jabber:iq:last", new org.b.b.c.ak());

		manager.a("query", "jabber:iq:search", new org.b.b.e.c());

		manager.a("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new org.b.b.c.bj());

		manager.b("addresses", "http://jabber.org/protocol/address", new org.b.b.d.ac());

		// Stream initiation and bytestreams
		manager.a("si", "http://jabber.org/protocol/si", new org.b.b.d.ag());

		manager.a("query", "http://jabber.org/protocol/bytestreams", new org.b.b.d.g());

		// Privacy
		manager.a("query", "jabber:iq:privacy", new org.b.a.c.c());

		// Ad-hoc commands and their errors
		manager.a("command", "http://jabber.org/protocol/commands", new org.b.b.d.a_2());

		manager.b("malformed-action", "http://jabber.org/protocol/commands", new org.b.b.d.e());

		manager.b("bad-locale", "http://jabber.org/protocol/commands", new org.b.b.d.b());

		manager.b("bad-payload", "http://jabber.org/protocol/commands", new org.b.b.d.c());
		
		manager.b("bad-sessionid", "http://jabber.org/protocol/commands", new org.b.b.d.d());
		
		manager.b("session-expired", "http://jabber.org/protocol/commands", new org.b.b.d.f());

		// Google Jingle info
		manager.a("query", "google:jingleinfo", new org.b.b.d.m());
	}
	
	/**
	 * Logs the default key store type and returns the trust store type to use.
	 */
	private String getTrustStoreType() {
		final String truststoreType = KeyStore.getDefaultType();

		Logger2.log("truststoreType:" + truststoreType);
		
		if(truststoreType == null) {
			Logger2.log("truststoreType is null,so using the BKS");
		}

		// always BKS, whatever the default type is
		return "BKS";
	}
	
	public LoginResult2 login5(String account, String password) {
		Logger2.log("login(), user name = " + account);
		
		String accountString = account;
		final String userCredentials[] = accountString.split("\\@", 2);
		String serviceName = "gmail.com";
		
		if(2 == userCredentials.length) {
			accountString = userCredentials[0];
			
			// googlemail.com accounts use the gmail.com service
			if(userCredentials[1].trim().toLowerCase().equals("googlemail.com"))
				serviceName = "gmail.com";
			else
				serviceName = userCredentials[1];
		}

		// create xmpp connection
		Logger2.log("login(), create connection");
		// A kept connection is reused only for the same service name; another domain gets a
		// new connection.
		if(this.connection != null && !serviceName.equals(this.connectionServiceName)) {
			// l() is called only when f() is true, and the reference is then cleared so a
			// connection for the new domain is built below.
			if(this.connection.f())
				this.connection.l();
			this.connection = null;
		}
		if(this.connection == null) {
			this.connection = this.createConnection(serviceName);
			this.connectionServiceName = serviceName;
		}
		Logger2.log("login(), connection = " + this.connection);

		Logger2.log("Gtalk Login begins");
		try {
			// i() is skipped when f() is already true, so a reused connection is not opened a
			// second time.
			if(!this.connection.f())
				this.connection.i();
		}
		catch(org.b.a.am ex) {
			ex.printStackTrace();
			Logger2.log("login(), exception happen when connect(), message = " + ex.getMessage());
			// The connection is kept here, so the next call retries i() on the same object.
			return LoginResult2.NETWORK_ERROR;
		}
		
		
		LoginResult2 result;
		// After the connect step, a false f() means NETWORK_ERROR, and a true g() returns SUCCESS
		// without sending the credentials again.
		if(!this.connection.f()) {
			result = LoginResult2.NETWORK_ERROR;
		}
		else if(this.connection.g()) {
			result = LoginResult2.SUCCESS;
		}
		else{
			// These are JVM-wide system properties, so they also affect every later socket in the
			// process, not only this connection.
			System.setProperty("java.net.preferIPv4Stack", "true");
			System.setProperty("java.net.preferIPv6Addresses", "false");
			
			registerIqProviders();
			
			try{
				this.connection.a(accountString, password, 
						PhoneEngine.getInstance4().getConfig().getStringOrDefault(ApiConstants.gtalkClientTag, "defaultTag"));
			}
			catch(org.b.a.am ex) {
				ex.printStackTrace();
				Logger2.log("login(), XMPPException happen when call XMPPConnection.login(), message = " + 
						ex.getMessage() + ", error = " + ex.a());

				this.connection.l();
				this.connection = null;
				
				// Only this exact message fragment maps to USER_OR_PASSWD_WRONG; any other
				// message, including a null or empty one, gives NETWORK_ERROR.
				if (!TextUtils.isEmpty(ex.getMessage())
						&&
					ex.getMessage().contains("SASL authentication failed using mechanism X-GOOGLE-TOKEN"))
				{
					return LoginResult2.USER_OR_PASSWD_WRONG;
				}
				else
				{
					return LoginResult2.NETWORK_ERROR;
				}
			}
			catch(IllegalStateException ex){
				Logger2.log("login(), IllegalStateException happen when call XMPPConnection.login()");
				// Unlike the am case, l() is not called before the reference is dropped.
				this.connection = null;
				return LoginResult2.NETWORK_ERROR;
			}
			
			// If a(...) returns without throwing but g() is still false, the result also counts as
			// wrong credentials.
			if (!this.connection.g())
			{
				this.connection.l();
				this.connection = null;
				
				Logger2.log("login(), connection is not authenticated");
				result = LoginResult2.USER_OR_PASSWD_WRONG;
			}
			else
			{
				result = LoginResult2.SUCCESS;
			}
		}

		return result;
		
	}
	
    /**
     * The reference is kept after l(), so a later login5 for the same service reuses this object
     * and calls i() on it again whenever f() is false.
     */
    public void logout3() {
        if(isConnected()) {
        	Logger2.log("logout(), call connection.disconnect()");
            this.connection.l();
        }
    }
}
