package org.fenvavia.ngn.services;

/**
 * Reads the engine's configuration (keys in NgnConfigurationEntry); an unset key gives the default.
 */
public interface INgnConfigurationService extends INgnBaseService {
	String getString(String entry, String defaultValue);
	int getInt(String entry, int defaultValue);
	boolean getBoolean(String entry, boolean defaultValue);
}
