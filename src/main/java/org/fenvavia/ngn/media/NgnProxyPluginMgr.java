/*
 * Finds Java-side plugins by native id in one shared static map, read under the map's own lock. An
 * unknown id gives null.
 */
package org.fenvavia.ngn.media;

import java.math.BigInteger;
import java.util.HashMap;

/**
 * The Java-side plugins by native id.
 */
public class NgnProxyPluginMgr {
	private static final HashMap<BigInteger, NgnProxyPlugin> sPlugins = new HashMap<BigInteger, NgnProxyPlugin>();

	public static NgnProxyPlugin findPlugin(BigInteger id) {
		synchronized (sPlugins) {
			return sPlugins.get(id);
		}
	}
}
