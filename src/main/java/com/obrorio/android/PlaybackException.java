/*
 * Checked exception carrying only a message about a failed playback.
 */
package com.obrorio.android;

public class PlaybackException extends Exception {
    public PlaybackException(String message) {
        super(message);
    }
}
