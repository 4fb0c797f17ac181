package org.fenvavia.ngn.services;

/**
 * Network facts the media sessions need.
 */
public interface INgnNetworkService extends INgnBaseService {
	/**
	 * The device's own address (IPv6 when asked and present), or null with no network.
	 */
	String getLocalIP(boolean ipv6);
}
