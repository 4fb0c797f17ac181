/*
 * Message2 carrying plain text.
 */
package com.belrino.tiger.api;

public abstract interface TextMessage extends Message2 {
    public abstract String getText();
}
