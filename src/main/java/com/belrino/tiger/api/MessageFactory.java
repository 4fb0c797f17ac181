package com.belrino.tiger.api;

import android.net.Uri;

import com.belrino.tiger.message.AudioContent;
import com.belrino.tiger.audio.ImageContent;
import com.belrino.tiger.message.StickerContent;
import com.belrino.tiger.message.TextContent;

/**
 * Builds each message kind and hides the concrete content class behind its interface.
 */
public class MessageFactory {
    public static AudioMessage newAudioMessage(String path, float duration) {
        return new AudioContent(path, duration);
    }

    public static ImageMessage newImageMessage(Uri uri) {
        return new ImageContent(uri);
    }

    public static StickerMessage newStickerMessage(int packId, String stickerId, String path,
                                                   int width, int height) {
        return new StickerContent(packId, stickerId, path, width, height);
    }

    public static TextMessage newTextMessage(String text) {
        return new TextContent(text);
    }
}
