/*
 * Message2 carrying an audio file path and its duration as a float.
 */
package com.belrino.tiger.api;

public abstract interface AudioMessage extends Message2 {
    public abstract String getPath();

    public abstract float getDuration();
}
