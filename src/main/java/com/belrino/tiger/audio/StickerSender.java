/*
 * MessageSender for sticker content. The send text is the config value sipMessageStickerLocKey,
 * with "StickerDefault" as the fallback passed to getStringOrDefault.
 */
package com.belrino.tiger.audio;

import android.content.Context;
import android.os.Handler;

import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.StickerMessage;
import com.belrino.tiger.phone.PhoneEngine;

public class StickerSender extends MessageSender {

    public StickerSender(Context context, Message2 message, Handler handler) {
        super(context, message, handler);
    }

    @Override
    public String getType() {
        // Type and preview are both the sticker's JSON text; content must be an StickerMessage or
        // the cast fails.
        StickerMessage sticker = (StickerMessage) message.getContent();
        return sticker.toString();
    }

    @Override
    public String getPreviewText() {
        StickerMessage sticker = (StickerMessage) message.getContent();
        return sticker.toString();
    }

    @Override
    public String getSendText() {
    	return PhoneEngine.getInstance4().getConfig()
                .getStringOrDefault(ApiConstants.sipMessageStickerLocKey,
                        "StickerDefault");
    }

}
