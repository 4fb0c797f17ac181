package com.belrino.tiger.util;

public interface ResultListener {
	/**
	 * Called when a file loading task finishes
	 * 
	 * @param result
	 *            The result of file loading task
	 */
	void onResult(LoadResult result);
}
