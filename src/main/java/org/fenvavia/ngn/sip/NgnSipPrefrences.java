/*
 * Holds the settings as plain mutable fields: callers fill them through the setters, or take a
 * whole set from another instance with SetNgnSipPrefrences, and read them back through the
 * getters. No value is checked or changed on the way in or out.
 */
package org.fenvavia.ngn.sip;

/**
 * Identity, P-CSCF and feature settings one register() uses.
 */
public class NgnSipPrefrences {
	private String mRealm;
	private String mIMPI;
	private String mIMPU;
	private String mPassword;
	private String mPcscfHost;
	/**
	 * Stays 0 until setPcscfPort is called; any int is kept as given, with no range check.
	 */
	private int mPcscfPort;
	private String mTransport;
	private String mIPVersion;
	private String mLocalIP;
	private String mGreeting;
	private boolean mXcapEnabled;
	private boolean mPresenceEnabled;
	private boolean mMWI;
	private boolean mHackAoR;

	/**
	 * Sets nothing: the strings start null, the port 0 and every flag false until a setter or
	 * SetNgnSipPrefrences fills them.
	 */
	public NgnSipPrefrences() {
	}

	/**
	 * Copies every value of other into this object.
	 */
	public void SetNgnSipPrefrences(NgnSipPrefrences other) {
		// other must not be null: this first read of it throws NullPointerException before any
		// field is written. Strings are copied by reference, which cannot leak changes because
		// String is immutable.
		mRealm = other.mRealm;
		mIMPI = other.mIMPI;
		mIMPU = other.mIMPU;
		mPassword = other.mPassword;
		mPcscfHost = other.mPcscfHost;
		mPcscfPort = other.mPcscfPort;
		mTransport = other.mTransport;
		mIPVersion = other.mIPVersion;
		mLocalIP = other.mLocalIP;
		mGreeting = other.mGreeting;
		mXcapEnabled = other.mXcapEnabled;
		mPresenceEnabled = other.mPresenceEnabled;
		mMWI = other.mMWI;
		mHackAoR = other.mHackAoR;
	}

	public String getRealm() {
		return mRealm;
	}

	public void setRealm(String realm) {
		mRealm = realm;
	}

	public String getIMPI() {
		return mIMPI;
	}

	public void setIMPI(String impi) {
		mIMPI = impi;
	}

	public String getIMPU() {
		return mIMPU;
	}

	public void setIMPU(String impu) {
		mIMPU = impu;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getPcscfHost() {
		return mPcscfHost;
	}

	public void setPcscfHost(String pcscfHost) {
		mPcscfHost = pcscfHost;
	}

	public int getPcscfPort() {
		return mPcscfPort;
	}

	public void setPcscfPort(int pcscfPort) {
		mPcscfPort = pcscfPort;
	}

	public String getTransport() {
		return mTransport;
	}

	public void setTransport(String transport) {
		mTransport = transport;
	}

	public String getIPVersion() {
		return mIPVersion;
	}

	public void setIPVersion(String ipVersion) {
		mIPVersion = ipVersion;
	}

	public String getLocalIP() {
		return mLocalIP;
	}

	public void setLocalIP(String localIP) {
		mLocalIP = localIP;
	}

	/**
	 * In this class mGreeting, like the XCAP, presence and MWI flags set below, has a setter but
	 * no getter; SetNgnSipPrefrences is its only reader here.
	 */
	public void setGreeting(String greeting) {
		mGreeting = greeting;
	}

	public void setXcapEnabled(boolean xcapEnabled) {
		mXcapEnabled = xcapEnabled;
	}

	public void setPresenceEnabled(boolean presenceEnabled) {
		mPresenceEnabled = presenceEnabled;
	}

	public void setMWI(boolean mwi) {
		mMWI = mwi;
	}

	public boolean isHackAoR() {
		return mHackAoR;
	}

	public void setHackAoR(boolean hackAoR) {
		mHackAoR = hackAoR;
	}
}
