/*
 * Sticker content kept in a JSONObject with a type, a version, a name and a nested EmoticonSize
 * object. The constructor stores lowIndex under Width and highIndex under Height. getPackId reads
 * Width and getIndex reads Height, and each returns 0 when the nested object or its key is
 * missing. toString returns the JSON, which the JSONObject constructor can wrap again.
 */
package com.belrino.tiger.audio;

import com.belrino.tiger.api.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customized message data type for Sticker.
 */
public class StickerMessage implements com.belrino.tiger.api.StickerMessage{
	private JSONObject json;

    public StickerMessage(int pakageid, String version, String name,
            int lowIndex, int highIndex) {
        json = new JSONObject();
        try {
            if (json != null) {
                json.put("EmoticonType", pakageid);
                json.put("EmoticonVersion", version);
                json.put("EmoticonName", name);
                JSONObject EmoticonSize = new JSONObject();
                EmoticonSize.put("Width", lowIndex);
                EmoticonSize.put("Height", highIndex);
                json.put("EmoticonSize", EmoticonSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public StickerMessage(JSONObject json) {
        this.json = json;
    }

    @Override
    public MessageType getType() {
        return MessageType.STICKER;
    }

    @Override
    public String getStickerId() {
        // Builds a path from the name. For example, name "smile" gives "smile/smile.png"; a
        // missing name gives null.
        return getName() == null ? null : getName() + "/" + getName() + ".png";
    }

    @Override
    public int getPackId() {
        JSONObject EmoticonSize = getEmoticonSize();
        if (EmoticonSize != null) {
            try {
                // getInt throws when Width is missing or not numeric; the trace is printed and 0
                // is returned below.
                return EmoticonSize.getInt("Width");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public int getIndex() {
        JSONObject EmoticonSize = getEmoticonSize();
        if (EmoticonSize != null) {
            try {
                return EmoticonSize.getInt("Height");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    private JSONObject getEmoticonSize() {
        JSONObject EmoticonSize = null;
        try {
            // getJSONObject throws when the key is missing or its value is not an object; the
            // trace is printed and null is returned.
            EmoticonSize = json.getJSONObject("EmoticonSize");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return EmoticonSize;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public String getName() {
        String name = null;
        try {
            // getString throws on a missing name, so the result is null rather than an empty
            // string.
            name = json.getString("EmoticonName");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        return name;
    }
}
