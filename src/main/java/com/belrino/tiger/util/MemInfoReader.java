/*
 * Reads the first 1024 bytes of /proc/meminfo and extracts the MemTotal, MemFree and Cached
 * values, converting each from kilobytes to bytes. readMemInfo walks the buffer line by line,
 * tests each line start against the three labels, and hands the rest of a matching line to
 * parseKilobytes.
 */
package com.belrino.tiger.util;

import android.os.StrictMode;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MemInfoReader {
    byte[] buffer = new byte[1024];
    private long totalBytes;
    private long freeBytes;
    private long cachedBytes;

    /**
     * Skips to the first ASCII digit on the current line, stopping at a newline (byte 10). It
     * reads the digit run and multiplies it by 1024, so ":  2048 kB" yields 2097152. Returns 0 if
     * the line has no digits.
     */
    private long parseKilobytes(byte[] data, int index) {
        long result = 0L;

        while (index < data.length && data[index] != 10) {
            if (data[index] >= 48 && data[index] <= 57) {
                int start1 = index;

                for (++index; index < data.length && data[index] >= 48 && data[index] <= 57; ++index) {
                    ;
                }

                result = (long) Integer.parseInt(new String(data, 0, start1, index - start1)) * 1024L;
                break;
            }

            ++index;
        }

        return result;
    }

    private boolean matchesAt(byte[] data, int index, String token) {
        boolean retval = false;
        int N = token.length();

        // Requires at least one byte after the token, so a label ending exactly at the buffer end
        // does not match.
        if (index + N < data.length) {
            for (int i = 0; i < N; ++i) {
                if (data[index + i] != token.charAt(i)) {
                    return retval;
                }
            }

            retval = true;
        }

        return retval;
    }

    public void readMemInfo() {
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();

        try {
            // Fields are zeroed first, so if the file cannot be opened or read they stay 0 rather
            // than keeping earlier values.
            this.totalBytes = 0L;
            this.freeBytes = 0L;
            this.cachedBytes = 0L;
            FileInputStream stream = new FileInputStream("/proc/meminfo");
            int len = stream.read(this.buffer);
            stream.close();
            int count = this.buffer.length;
            int foundTotal = 0;
            int i = 0;

            // Stops once three labels have been matched. After each line, i moves past its newline
            // so the next test starts at a line start.
            while (i < len && foundTotal < 3) {
                if (this.matchesAt(this.buffer, i, "MemTotal")) {
                    i += 8;
                    this.totalBytes = this.parseKilobytes(this.buffer, i);
                    ++foundTotal;
                } else if (this.matchesAt(this.buffer, i, "MemFree")) {
                    i += 7;
                    this.freeBytes = this.parseKilobytes(this.buffer, i);
                    ++foundTotal;
                } else if (this.matchesAt(this.buffer, i, "Cached")) {
                    i += 6;
                    this.cachedBytes = this.parseKilobytes(this.buffer, i);
                    ++foundTotal;
                }

                while (i < count && this.buffer[i] != 10) {
                    ++i;
                }

                ++i;
            }
        } catch (FileNotFoundException e) {
            ;
        } catch (IOException e) {
            ;
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }
}
