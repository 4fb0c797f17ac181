/*
 * Single-method callback that receives a text result.
 */
package com.belrino.tiger.api;

public interface TextCallback {
    void onResult(String text);
}
