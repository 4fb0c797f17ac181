/*
 * Holds one file-load outcome, a success flag and its token, as passed to ResultListener.onResult.
 */
package com.belrino.tiger.util;

public class LoadResult {
	final MediaFileLoaderManager manager;
	public boolean success;
	public TokenInfo token;

	public LoadResult(MediaFileLoaderManager mediaFileLoaderManager) {
		manager = mediaFileLoaderManager;
	}

	@Override
	public String toString() {
		return "result = " + success + ", token info = " + token;
	}
}
