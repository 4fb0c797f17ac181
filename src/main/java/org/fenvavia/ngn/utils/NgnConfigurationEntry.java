/*
 * Names configuration keys as string constants, each equal to its constant's name, grouped by
 * prefix: network, identity, XCAP and RCS features, NAT traversal, media and IMS AKA security. The
 * media codec key is the only one given a default here.
 */
package org.fenvavia.ngn.utils;

/**
 * Keys of the engine's configuration (read through INgnConfigurationService) and the defaults
 * that are not given at the call site.
 */
public class NgnConfigurationEntry {

	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
	public static final String NETWORK_TRANSPORT = "NETWORK_TRANSPORT";
	public static final String NETWORK_IP_VERSION = "NETWORK_IP_VERSION";
	public static final String NETWORK_USE_EARLY_IMS = "NETWORK_USE_EARLY_IMS";
	public static final String NETWORK_USE_SIGCOMP = "NETWORK_USE_SIGCOMP";

	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";

	public static final String XCAP_ENABLED = "XCAP_ENABLED";
	public static final String RCS_USE_PRESENCE = "RCS_USE_PRESENCE";
	public static final String RCS_USE_MWI = "RCS_USE_MWI";

	/**
	 * NgnSipPrefrences holds only the on/off flag for this hack (mHackAoR), not the timeout named
	 * next.
	 */
	public static final String NATT_HACK_AOR = "NATT_HACK_AOR";
	public static final String NATT_HACK_AOR_TIMEOUT = "NATT_HACK_AOR_TIMEOUT";
	public static final String NATT_USE_STUN = "NATT_USE_STUN";
	public static final String NATT_STUN_SERVER = "NATT_STUN_SERVER";
	public static final String NATT_STUN_PORT = "NATT_STUN_PORT";

	/**
	 * Paired with DEFAULT_MEDIA_CODECS below, whose all-bits-set value reads as -1 when used as an
	 * int.
	 */
	public static final String MEDIA_CODECS = "MEDIA_CODECS";
	/** No codec restriction: every codec the stack has. */
	public static final int DEFAULT_MEDIA_CODECS = 0xFFFFFFFF;

	/**
	 * Key names only; neither gets a default here.
	 */
	public static final String SECURITY_IMSAKA_AMF = "SECURITY_IMSAKA_AMF";
	public static final String SECURITY_IMSAKA_OPID = "SECURITY_IMSAKA_OPID";
}
