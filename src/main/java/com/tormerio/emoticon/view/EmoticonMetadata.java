/*
 * Map-backed description of an emoticon with keys EmoticonType (int code), EmoticonVersion,
 * EmoticonName and EmoticonSize (a nested map of Width and Height). It is built from an Emoticon
 * or wraps an existing map, and its getters read back through the EmoticonUtils typed accessors
 * and their defaults. Equality and hashing go to the map, and equals also accepts a bare Map.
 */
package com.tormerio.emoticon.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.tormerio.emoticon.EmoticonGroupType;
import com.tormerio.emoticon.EmoticonUtils;
import com.tormerio.emoticon.data.model.Size;

import java.util.HashMap;
import java.util.Map;

public class EmoticonMetadata {

    private Map data = null;

    public EmoticonMetadata(Context context, Emoticon emoticon) {
        data = new HashMap();
        data.put("EmoticonType", emoticon.getType().code);
        data.put("EmoticonVersion", emoticon.getVersion());
        data.put("EmoticonName", emoticon.getName());
        if (emoticon.getSize(context) != null) {
            HashMap map = new HashMap();
            map.put("Width", emoticon.getSize(context).width);
            map.put("Height", emoticon.getSize(context).height);
            data.put("EmoticonSize", map);
        } else {
            fillSize(context, emoticon);
        }
    }

    /**
     * Wraps the given map as is; the getters read straight from it.
     */
    public EmoticonMetadata(Map data) {
        this.data = data;
    }

    public Map getData() {
        return data;
    }

    /**
     * Adds EmoticonSize, measured from the full bitmap, only when the map lacks it.
     */
    private void fillSize(Context context, Emoticon emoticon) {
        Map sizeMap = EmoticonUtils.getMap(data, "EmoticonSize");
        if (null == sizeMap) {
            Bitmap bitmap = emoticon.getBitmap(context);
            sizeMap = new HashMap();
            sizeMap.put("Width", bitmap.getWidth());
            sizeMap.put("Height", bitmap.getHeight());
            data.put("EmoticonSize", sizeMap);
        }
    }

    public EmoticonGroupType getType() {
        // A missing type key reads as 0 before the code lookup.
        return EmoticonGroupType.fromCode(EmoticonUtils.getInt(data, "EmoticonType"));
    }

    public String getVersion() {
        return EmoticonUtils.getString(data, "EmoticonVersion");
    }

    public String getName() {
        return EmoticonUtils.getString(data, "EmoticonName");
    }

    /**
     * Returns null when EmoticonSize is absent; a missing Width or Height inside it reads as 0.
     */
    public Size getSize() {
        Size size = null;
        if (data.containsKey("EmoticonSize")) {
            Map sizeMap = EmoticonUtils.getMap(data, "EmoticonSize");
            int width = EmoticonUtils.getInt(sizeMap, "Width");
            int height = EmoticonUtils.getInt(sizeMap, "Height");
            size = new Size(width, height);
        }
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof EmoticonMetadata) {
            return data.equals(((EmoticonMetadata) o).data);
        } else if (o instanceof Map) {
            return data.equals(o);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

}
