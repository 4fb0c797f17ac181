package org.fenvavia.ngn.services;

/**
 * A service the NgnEngine starts and stops.
 */
public interface INgnBaseService {
	boolean start();
	boolean stop();
}
