/*
 * Turns plist files into plain Java values by way of the dd-plist library. Every reader ends in
 * parse(InputStream), which buffers the stream, parses it and converts the tree with toJava. The
 * other readers only pick where the bytes come from: parse(String) reads the bundled asset,
 * loadLocal reads the stored copy, and load prefers the stored copy. Private plists pass through
 * StreamDecoder on the way in (see open). savePlist and loadPlist keep a map as a plain XML file
 * in the private directory, under the name that cacheName builds.
 */
package com.tormerio.util;

import android.content.Context;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.tormerio.config.ConfigKeys;
import com.tormerio.log.Logger2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plists as plain Java values: dictionaries become HashMaps, arrays ArrayLists, integers Integers
 * (Longs when too large), reals Doubles, booleans Booleans, dates Dates, strings Strings. Names are
 * the plist's file name; the bundled copy is the asset of that name, the stored copy the one
 * FileUtils keeps. Every reader gives null when the plist is missing or unreadable.
 */
public class PlistParser {

    /** Reads and closes the stream. */
    public static HashMap parse(InputStream inputStream) {
        if (inputStream == null) {
            // A null stream, for example from a failed openFile or a failed decode in open, gives
            // null instead of throwing.
            return null;
        }
        try {
            // The whole stream is read into memory because the library's parse takes a byte array
            // and works out the plist format from the content.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            Object value = toJava(PropertyListParser.parse(bytes.toByteArray()));
            // A plist whose root is an array or a single value gives null, because every caller
            // expects a dictionary.
            return value instanceof HashMap ? (HashMap) value : null;
        } catch (Exception e) {
            // Read errors and parse errors of any kind end here and give null.
            Logger2.error("plist parse failed", e);
            return null;
        } finally {
            try {
                // The stream is closed on every path, failures included, so callers must not use
                // it again.
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The bundled asset name. */
    public static HashMap parse(String name) {
        try {
            // The assets call throws IOException when no asset has this name.
            return parse(open(AppContext.context.getAssets().open(name), name));
        } catch (IOException e) {
            Logger2.error("no asset " + name, e);
            return null;
        }
    }

    /** The stored copy of name. */
    public static HashMap loadLocal(String name) {
        Context context = AppContext.context;
        boolean isPrivate = FileUtils.isPrivatePlist(name);
        // The directory follows the name: "alerts.ini" is read from the private files directory,
        // "x.plist" from the external one.
        String path = isPrivate ? FileUtils.getPrivateFilePath(context, name) : FileUtils.getPublicFilePath(context, name);
        return parse(open(FileUtils.openFile(path), name));
    }

    /** The stored copy of name, or the bundled one when none is stored. */
    public static HashMap load(String name) {
        Context context = AppContext.context;
        // Only existence decides: a stored copy that exists but can't be parsed gives null, and
        // the bundled copy is not tried.
        boolean stored = FileUtils.isPrivatePlist(name) ? FileUtils.privateFileExists(context, name) : FileUtils.publicFileExists(context, name);
        return stored ? loadLocal(name) : parse(name);
    }

    /** A map kept by savePlist under key. */
    public static HashMap loadPlist(String key) {
        // There is no decode step here, because savePlist writes the file as plain XML.
        return parse(FileUtils.openFile(FileUtils.getPrivateFilePath(AppContext.context, cacheName(key))));
    }

    /** Keeps map as a private XML plist under key. */
    public static void savePlist(HashMap map, String key) {
        if (map == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Any failure in converting or writing is logged, and then nothing is saved; saveFile
            // writes a temp file and renames it over the old copy.
            PropertyListParser.saveAsXML(NSObject.fromJavaObject(map), bytes);
            FileUtils.saveFile(AppContext.context, cacheName(key), new ByteArrayInputStream(bytes.toByteArray()), true);
        } catch (Exception e) {
            Logger2.error("plist save failed", e);
        }
    }

    private static String cacheName(String key) {
        // If plistExtension is "plist", key "session" becomes "session.plist.cache".
        return key + "." + ConfigKeys.plistExtension + ".cache";
    }

    private static InputStream open(InputStream inputStream, String name) {
        // Only private names, those not ending in the plist extension, are decoded; a public name
        // or a null stream passes through as it is.
        if (inputStream == null || !FileUtils.isPrivatePlist(name)) {
            return inputStream;
        }
        try {
            return StreamDecoder.decode(inputStream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Works recursively, so nested dictionaries and arrays become nested HashMaps and ArrayLists.
     */
    private static Object toJava(NSObject object) {
        if (object instanceof NSDictionary) {
            HashMap map = new HashMap();
            for (String key : ((NSDictionary) object).allKeys()) {
                map.put(key, toJava(((NSDictionary) object).objectForKey(key)));
            }
            return map;
        }
        if (object instanceof NSArray) {
            ArrayList list = new ArrayList();
            for (NSObject item : ((NSArray) object).getArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (object instanceof NSNumber) {
            NSNumber number = (NSNumber) object;
            switch (number.type()) {
                case NSNumber.BOOLEAN:
                    return number.boolValue();
                case NSNumber.INTEGER:
                    long value = number.longValue();
                    // A value of 3000000000 doesn't fit an int, so it stays a Long.
                    if (value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE) {
                        return (int) value;
                    }
                    return value;
                default:
                    return number.doubleValue();
            }
        }
        if (object instanceof NSString) {
            return ((NSString) object).getContent();
        }
        if (object instanceof NSDate) {
            return ((NSDate) object).getDate();
        }
        if (object instanceof NSData) {
            // Data entries become byte arrays.
            return ((NSData) object).bytes();
        }
        // Any other type falls back on the library's own conversion; null stays null.
        return object == null ? null : object.toJavaObject();
    }
}
