/*
 * Player states that are checked before recording starts and before each decoded playback frame.
 */
package com.zalrano.lion.message;

public enum PlayState {
    STOPPED, RECORDING, PLAYING
}
