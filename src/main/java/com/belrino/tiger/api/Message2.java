/*
 * Base message contract; every message reports its MessageType.
 */
package com.belrino.tiger.api;

public abstract interface Message2 {
    public abstract MessageType getType();
}
