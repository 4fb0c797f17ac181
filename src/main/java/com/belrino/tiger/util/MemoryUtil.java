/*
 * Reads total memory once via MemInfoReader and caches it; a failed read caches 0, which is then
 * returned without rereading.
 */
package com.belrino.tiger.util;

public final class MemoryUtil {
    private static long cachedTotalMemory = -1L;

    public static long getTotalMemory() {
        if (cachedTotalMemory < 0L) {
            MemInfoReader reader = new MemInfoReader();
            reader.readMemInfo();
            cachedTotalMemory = reader.getTotalBytes();
        }
        return cachedTotalMemory;
    }

}
