/*
 * Holds an image message's data in one JSONObject and exposes typed getters and setters over it.
 * The object keeps "originPath" and "webUrl" at the top level and two child objects, "fullImage"
 * and "thumbnail", each with optional "localPath", "remotePath", "width" and "height". Setters
 * create the child object on first use and report a JSONException as false; path readers return
 * null and size readers 0 when a key or child is missing, so callers test paths with
 * TextUtils.isEmpty.
 */
package com.belrino.tiger.audio;

import android.net.Uri;
import android.text.TextUtils;

import com.belrino.tiger.api.ImageMessage;
import com.belrino.tiger.api.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageContent implements ImageMessage {
    /**
     * The single backing object; every accessor reads or writes it in place, so the sender and the
     * listeners that hold this same instance see each other's changes.
     */
    private JSONObject content;

    public ImageContent(JSONObject content) {
        super();
        this.content = content;
    }

    /**
     * Starts an outgoing message from a picked image: only originPath is set, so getCaption is
     * null and ImageMessageSender.getType will run createImages.
     */
    public ImageContent(Uri uri) {
        super();
        content = new JSONObject();
        try {
            content.put("originPath", uri.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getJSONObject and getString throw when the child or key is absent; the exception is printed
     * and null is returned.
     */
    private String readRemotePath(JSONObject parent, String name) {
        String result = null;
        try {
            JSONObject child = parent.getJSONObject(name);
            result = child.getString("remotePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Creates the named child if it does not exist yet and then writes its remotePath; false means
     * a put failed.
     */
    private synchronized boolean setRemotePath(String name, String value) {
        boolean result = false;
        JSONObject child = content.optJSONObject(name);
        if (child == null) {
            child = new JSONObject();
            try {
                content.put(name, child);
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        try {
            child.put("remotePath", value);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    private String readLocalPath(JSONObject parent, String name) {
        String result = null;
        try {
            JSONObject child = parent.getJSONObject(name);
            result = child.getString("localPath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private synchronized boolean setLocalPath(String name, String value) {
        boolean result = false;
        JSONObject child = content.optJSONObject(name);
        if (child == null) {
            child = new JSONObject();
            try {
                content.put(name, child);
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        try {
            child.put("localPath", value);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * optInt yields 0 when the key is missing or not numeric, and a missing child also gives 0.
     */
    private synchronized int readSize(String childName, String grandChildName) {
        int result = 0;
        JSONObject child = content.optJSONObject(childName);
        if (child == null) {
            return result;
        }
        result = child.optInt(grandChildName);
        return result;

    }

    /**
     * Writes width and height together into the named child, creating it if needed; if the width
     * put succeeds and the height put fails, the width stays written and false is returned.
     */
    private synchronized boolean setSize(String childName, int width, int height) {
        boolean result = false;
        JSONObject child = content.optJSONObject(childName);
        if (child == null) {
            child = new JSONObject();
            try {
                content.put(childName, child);
            } catch (JSONException e) {
                e.printStackTrace();
                return result;
            }
        }
        try {
            child.put("width", width);
            child.put("height", height);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;

    }

    @Override
    public MessageType getType() {
        return MessageType.IMAGE;
    }

    public int getThumbnailWidth() {
        return readSize("thumbnail", "width");
    }

    public boolean setThumbnailSize(int width, int height) {
        return setSize("thumbnail", width, height);
    }

    public int getThumbnailHeight() {
        return readSize("thumbnail", "height");
    }

    public String getThumbnailRemotePath() {
        return readRemotePath(content, "thumbnail");
    }

    /**
     * optString gives an empty string, not null, when webUrl was never set.
     */
    public String getWebUrl() {
        return content.optString("webUrl");
    }

    public boolean setWebUrl(String url) {
        boolean result = false;
        try {
            content.put("webUrl", url);
            result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean setThumbnailRemotePath(String path) {
        return setRemotePath("thumbnail", path);
    }

    public String getFullImageRemotePath() {
        return readRemotePath(content, "fullImage");
    }

    @Override
    public int getWidth() {
        return readSize("fullImage", "width");
    }

    public boolean setFullImageSize(int width, int height) {
        return setSize("fullImage", width, height);
    }

    public boolean setThumbnailLocalPath(String path) {
        return setLocalPath("thumbnail", path);
    }

    @Override
    public int getHeight() {
        return readSize("fullImage", "height");
    }

    /**
     * Returns the full image local path; ImageMessageSender treats an empty value here as the sign
     * that the image files have not been created yet.
     */
    @Override
    public String getCaption() {
        return readLocalPath(content, "fullImage");
    }

    public boolean setFullImageLocalPath(String path) {
        return setLocalPath("fullImage", path);
    }

    @Override
    public String getThumbnailPath() {
        return readLocalPath(content, "thumbnail");
    }

    public boolean setFullImageRemotePath(String path) {
        return setRemotePath("fullImage", path);
    }

    /**
     * Null when originPath is absent or empty.
     */
    @Override
    public Uri getUri() {
        String originPath = content.optString("originPath");
        return TextUtils.isEmpty(originPath) ? null : Uri.parse(originPath);
    }


    @Override
    public String toString() {
        return content.toString();
    }
}
