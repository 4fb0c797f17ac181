package com.tormerio.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads typed values out of a parsed plist (nested Maps). A path names the keys from the given map
 * down to the value, e.g. ("System", "SessionEndConfig", "Timeout"). A missing key, a missing or
 * non-map step, or a value of the wrong type gives the default.
 */
public class ConfigReader {

    private static Object getValue(Map map, String... path) {
        Object value = map;
        for (String key : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map) value).get(key);
        }
        return value;
    }

    public static boolean containsKey(Map map, String... path) {
        if (map == null || path.length == 0) {
            return false;
        }
        Object parent = getValue(map, java.util.Arrays.copyOf(path, path.length - 1));
        return parent instanceof Map && ((Map) parent).containsKey(path[path.length - 1]);
    }

    public static int getInt(Map map, int defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static int getIntValue(Map map, String key) {
        return getInt(map, 0, key);
    }

    public static int getCount(Map map, String... path) {
        return getInt(map, 0, path);
    }

    public static float getFloat(Map map, float defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static float getFloat(Map map, String key) {
        return getFloat(map, 0f, key);
    }

    public static boolean getBoolean(Map map, boolean defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean(((String) value).trim());
        }
        return defaultValue;
    }

    public static String getString(Map map, String key) {
        return getString(map, null, new String[]{key});
    }

    /** Numbers and booleans are given as their text. */
    public static String getString(Map map, String defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value == null || value instanceof Map || value instanceof List) {
            return defaultValue;
        }
        return value.toString();
    }

    public static String getText(Map map, String... path) {
        return getString(map, null, path);
    }

    public static Date getDate(Map map, Date defaultValue, String... path) {
        Object value = getValue(map, path);
        if (value instanceof Date) {
            return (Date) value;
        }
        return defaultValue;
    }

    public static List getList(Map map, String... path) {
        Object value = getValue(map, path);
        return value instanceof List ? (List) value : null;
    }

    public static Map getMap(Map map, String... path) {
        Object value = getValue(map, path);
        return value instanceof Map ? (Map) value : null;
    }

    /**
     * The value for the country (e.g. "US"), else the "Default" entry, else defaultValue.
     */
    public static float getRegionFloat(Map map, float defaultValue, String country) {
        if (map == null) {
            return defaultValue;
        }
        if (country != null && map.containsKey(country)) {
            return getFloat(map, defaultValue, country);
        }
        return getFloat(map, defaultValue, "Default");
    }

    /**
     * Lays source over target in place: source's keys win, and where both hold a map the two maps
     * are laid over each other the same way. A null target or source changes nothing.
     */
    public static void update(HashMap target, HashMap source) {
        if (target == null || source == null) {
            return;
        }
        Iterator iter = source.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Object old = target.get(entry.getKey());
            Object value = entry.getValue();
            if (old instanceof HashMap && value instanceof HashMap) {
                update((HashMap) old, (HashMap) value);
            } else {
                target.put(entry.getKey(), value);
            }
        }
    }

    /** Merges an overlay section (e.g. "DataTest") into target in place, as update does. */
    public static void merge(HashMap target, HashMap source) {
        update(target, source);
    }
}
