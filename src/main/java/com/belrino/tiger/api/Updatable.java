/*
 * Single-method hook, update(), with no arguments and no result.
 */
package com.belrino.tiger.api;

public interface Updatable {
    void update();
}
