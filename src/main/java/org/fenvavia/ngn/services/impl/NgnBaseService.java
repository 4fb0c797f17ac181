package org.fenvavia.ngn.services.impl;

import org.fenvavia.ngn.services.INgnBaseService;

/**
 * Base of the engine's services.
 */
public abstract class NgnBaseService implements INgnBaseService {

	public NgnBaseService() {
	}
}
