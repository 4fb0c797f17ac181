/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: one SIP stack (identity, P-CSCF
 * and NAT settings). It talks to the in-process Network instead of a real P-CSCF; start() reaches
 * the P-CSCF through name resolution, as the native stack would connect to it.
 */
package org.fenvavia.tinyWRAP;

public class SipStack {
	private static int codecs;

	final SipCallback callback;
	String realm;
	String impi;
	String impu;
	String password;
	String proxyHost;
	int proxyPort;
	String transport;
	String ipVersion;
	String localIP;
	String sigCompId;
	boolean earlyIMS;
	volatile boolean starting;
	volatile boolean started;
	volatile boolean registered;

	public SipStack(SipCallback callback, String realmUri, String impiString, String impuUri) {
		this.callback = callback;
		this.realm = realmUri;
		this.impi = impiString;
		this.impu = impuUri;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public boolean setRealm(String realmUri) {
		if (isEmpty(realmUri)) {
			return false;
		}
		realm = realmUri;
		return true;
	}

	public boolean setIMPI(String impiString) {
		if (isEmpty(impiString)) {
			return false;
		}
		impi = impiString;
		return true;
	}

	public boolean setIMPU(String impuUri) {
		if (isEmpty(impuUri)) {
			return false;
		}
		impu = impuUri;
		return true;
	}

	public boolean setPassword(String password) {
		this.password = password;
		return true;
	}

	public boolean setAMF(String amf) {
		return true;
	}

	public boolean setOperatorId(String opid) {
		return true;
	}

	/**
	 * The host and port are dropped and true comes back whatever they are, while the native stack
	 * configures its STUN server with them.
	 */
	public boolean setSTUNServer(String hostname, int port) {
		return true;
	}

	public boolean setProxyCSCF(String fqdn, int port, String transport, String ipversion) {
		if (isEmpty(fqdn) || port <= 0 || port > 65535) {
			return false;
		}
		if (!"udp".equalsIgnoreCase(transport) && !"tcp".equalsIgnoreCase(transport) && !"tls".equalsIgnoreCase(transport)) {
			return false;
		}
		proxyHost = fqdn;
		proxyPort = port;
		this.transport = transport;
		ipVersion = ipversion;
		return true;
	}

	public boolean setLocalIP(String ip) {
		if (ip == null) {
			return false;
		}
		localIP = ip;
		return true;
	}

	public boolean setEarlyIMS(boolean enabled) {
		earlyIMS = enabled;
		return true;
	}

	public boolean setSigCompId(String compId) {
		sigCompId = compId;
		return true;
	}

	/**
	 * The callback is dropped here, whereas the native binding sends its debug output to it.
	 */
	public boolean setDebugCallback(DDebugCallback callback) {
		return true;
	}

	public boolean isValid() {
		return callback != null;
	}

	public boolean start() {
		return Network.start(this);
	}

	public boolean stop() {
		return Network.stop(this);
	}

	public static boolean setCodecs_2(int codecs) {
		SipStack.codecs = codecs;
		return true;
	}
}
