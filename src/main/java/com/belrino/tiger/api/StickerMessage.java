/*
 * Message2 for a sticker identified by pack id, sticker id and index.
 */
package com.belrino.tiger.api;

public abstract interface StickerMessage extends Message2 {
    public abstract String getStickerId();

    public abstract int getPackId();

    public abstract int getIndex();
}
