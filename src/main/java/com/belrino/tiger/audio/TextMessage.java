/*
 * Plain-text content kept as a JSONObject with one "text" key. getText and toString both return
 * that text, or an empty string when the key is missing. Unlike the audio and sticker types,
 * toString here does not return JSON.
 */
package com.belrino.tiger.audio;

import com.belrino.tiger.api.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text message in Message.
 */
public class TextMessage implements com.belrino.tiger.api.TextMessage{


    private JSONObject json;

    public TextMessage(String str) {
        json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null str later reads back as
            // an empty string.
            json.put("text", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TextMessage(JSONObject json) {
        this.json = json;
    }

    @Override
    public MessageType getType() {
        return MessageType.TEXT;
    }

    @Override
    public String getText() {
        return json.optString("text");
    }

    @Override
    public String toString() {
        return getText();
    }

}
