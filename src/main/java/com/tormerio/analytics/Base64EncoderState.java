package com.tormerio.analytics;

import android.util.Base64;

/**
 * The encoder state Base642 drives: the android.util.Base64 flags it was made with, and the
 * output buffer that process fills.
 */
class Base64EncoderState {
    final int flags;
    final boolean doPadding;
    final boolean doNewline;
    final boolean doCr;
    byte[] output;
    int outputLength;

    Base64EncoderState(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        doPadding = (flags & Base64.NO_PADDING) == 0;
        doNewline = (flags & Base64.NO_WRAP) == 0;
        doCr = (flags & Base64.CRLF) != 0;
    }

    /** Encodes len bytes of input from offset into output. */
    boolean process(byte[] input, int offset, int len, boolean finish) {
        byte[] encoded = Base64.encode(input, offset, len, flags);
        if (output == null || output.length < encoded.length) {
            output = new byte[encoded.length];
        }
        System.arraycopy(encoded, 0, output, 0, encoded.length);
        outputLength = encoded.length;
        return true;
    }
}
