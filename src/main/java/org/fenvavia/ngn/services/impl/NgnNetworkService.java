package org.fenvavia.ngn.services.impl;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.fenvavia.ngn.services.INgnNetworkService;

/**
 * The device's own addresses, read from its network interfaces.
 */
public class NgnNetworkService extends NgnBaseService implements INgnNetworkService {
	public NgnNetworkService() {
		super();
	}

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	/**
	 * The first address of an interface that is up and not the loopback, of the asked family;
	 * null when there is none.
	 */
	@Override
	public String getLocalIP(boolean ipv6) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
						String host = address.getHostAddress();
						int scope = host.indexOf('%');
						return scope < 0 ? host : host.substring(0, scope);
					}
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}
}
