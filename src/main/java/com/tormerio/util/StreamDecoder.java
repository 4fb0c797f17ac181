package com.tormerio.util;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Where a private plist is read back. The plists this project ships and serves are plain, so the
 * stream is handed on as it is.
 */
public class StreamDecoder {

    public static InputStream decode(InputStream inputStream) throws UnsupportedEncodingException {
        return inputStream;
    }
}
