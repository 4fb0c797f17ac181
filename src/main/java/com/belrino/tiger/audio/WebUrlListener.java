/*
 * Receives the result of a web URL lookup: a success flag and the URL, which is null on failure.
 */
package com.belrino.tiger.audio;

public interface WebUrlListener {
    public void onResult(boolean success, String url);
}
