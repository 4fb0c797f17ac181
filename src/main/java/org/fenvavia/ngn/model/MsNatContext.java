/*
 * Holds the NAT traversal settings for a media session: the ICE profile, a STUN server, and a TURN
 * server with its user name, password and transport type. Callers fill it through the setters and
 * read it through the getters. The media service interface takes it as the relayContext argument
 * of its gather and relay-update methods.
 */
package org.fenvavia.ngn.model;

public class MsNatContext {

	/**
	 * Defaults to the RFC profile until setIceProfile changes it.
	 */
	private MsICEProfile mIceProfile = MsICEProfile.MsICEProfile_RFC;
	
	private String mStunServerAddr;
	/**
	 * Both ports start at 0 and change only through setSTUNServer or setTURNServer.
	 */
	private int mStunServerPort = 0;
	private String mTurnServerAddr;
	private int mTurnServerPort = 0;
	private String mPassword;
	private String mUserName;
	private MsTurnTPType mTurnServerTpType = MsTurnTPType.MsTurnTPType_UDP; 
	
	
	
	public MsICEProfile getIceProfile() {
		return mIceProfile;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	public String getStunServerAddr() {
		return mStunServerAddr;
	}
	
	public int getStunServerPort() {
		return mStunServerPort;
	}
	
	public String getTurnServerAddr() {
		return mTurnServerAddr;
	}
	
	public int getTurnServerPort() {
		return mTurnServerPort;
	}
	
	public MsTurnTPType getTurnServerTpType() {
		return mTurnServerTpType;
	}
	
	public String getUserName() {
		return mUserName;
	}

	
	public void setIceProfile(MsICEProfile iceProfile){
		mIceProfile = iceProfile;	
	}
	
	/**
	 * Address and port are stored as given, with no check, so the result is always true.
	 */
	public boolean setSTUNServer(String addr, int port) {
		mStunServerAddr = addr;
		mStunServerPort = port;
		
		return true;
	}
	
	/**
	 * User name and password are stored together with the TURN server and read back through
	 * getUserName and getPassword; always returns true.
	 */
	public boolean setTURNServer(String addr, int port, String userName, String password) {
		mTurnServerAddr = addr;
		mTurnServerPort = port;
		mUserName = userName;
		mPassword = password;
		
		return true;
	}
	
	public void setTurnServerTpType(MsTurnTPType mTurnServerTpType) {
		this.mTurnServerTpType = mTurnServerTpType;
	}

}
