/*
 * Audio message content kept in one JSONObject that holds a local path and a duration, and
 * optionally a remote path, a web URL and an m4a local path. Getters read through opt methods, so
 * a missing key gives an empty string, or NaN for the duration, instead of throwing. Each setter
 * puts one key and returns false if the JSONObject rejects it. toString returns the JSON text,
 * which the JSONObject constructor can wrap again.
 */
package com.belrino.tiger.audio;

import com.belrino.tiger.api.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMessage implements com.belrino.tiger.api.AudioMessage{
	 private JSONObject json;

    /**
     * @param localPath file path
     * @param duration duration of the audio
     */
    public AudioMessage(String localPath, float duration) {
        // A JSONException here, for example from a NaN or infinite duration, is only printed, and
        // json keeps whatever keys were put before it.
        try {
            json = new JSONObject();
            json.put("localPath", localPath);
            json.put("duration", (double) duration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the given object itself with no copy, so later setters change the caller's JSONObject
     * too.
     */
    public AudioMessage(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getPath() {
        return json.optString("localPath");
    }

    public boolean setLocalPath(String filePath) {
        try {
            json.put("localPath", filePath);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public float getDuration() {
        // A missing or non-numeric duration gives NaN, which optDouble returns by default and the
        // cast keeps as NaN.
        return (float)json.optDouble("duration");
    }

    public boolean setRemotePath(String remotePath) {
        try {
            json.put("remotePath", remotePath);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public MessageType getType() {
        return MessageType.AUDIO;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public boolean setWebUrl(String url) {
        try {
            json.put("webUrl", url);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getRemotePath() {
        return json.optString("remotePath");
    }

    /**
     * Stored under its own key, localPath_m4a, so it does not replace localPath.
     */
    public boolean setLocalPathM4a(String filePath) {
        try {
            json.put("localPath_m4a", filePath);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getWebUrl() {
        return json.optString("webUrl");
    }

    public String getLocalPathM4a() {
        return json.optString("localPath_m4a");
    }
}
