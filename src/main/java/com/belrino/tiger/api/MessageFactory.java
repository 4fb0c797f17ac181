/*
 * Static factories that hide the concrete message classes. Each one returns a new object from the
 * com.belrino.tiger.audio package, typed as the matching api interface, so callers depend only on
 * the interfaces.
 */
package com.belrino.tiger.api;

import android.net.Uri;

import com.belrino.tiger.audio.ImageContent;

public class MessageFactory {
    public static AudioMessage newAudioMessage(String path, float duration) {
        return new com.belrino.tiger.audio.AudioMessage(path, duration);
    }

    public static ImageMessage newImageMessage(Uri uri) {
        return new ImageContent(uri);
    }

    /**
     * Arguments pass through unchanged and in the same order to the sticker constructor.
     */
    public static StickerMessage newStickerMessage(int packId, String stickerId, String path,
                                                   int width, int height) {
        return new com.belrino.tiger.audio.StickerMessage(packId, stickerId, path, width, height);
    }

    public static TextMessage newTextMessage(String text) {
        return new com.belrino.tiger.audio.TextMessage(text);
    }
}
