package com.tormerio.analytics;

import java.io.UnsupportedEncodingException;

public class Base642 {
	private Base642() {}
	
	 /**
     * Base64-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param input  the data to encode
     * @param flags  controls certain features of the encoded output.
     */
	public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encodeBytes(input, flags), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }
	
	/**
     * Encode <code>len</code> bytes from the input buffer,
     * starting at <code>offset</code>.
     * @param input  The data to be encoded
     * @param offset Start at this point in the input buffer
     * @param len    The number of bytes to be encoded
     * @param flags  controls certain features of the encoded output.
     * @return The base64-encoded data
     */
    public static byte[] encodeRange(byte[] input, int offset, int len, int flags) {
        Base64EncoderState state = new Base64EncoderState(flags, null);
        
        int output_len = len / 3 * 4;

        // Exact size of the encoded output, including padding and line breaks.
        if (state.doPadding) {
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            switch (len % 3) {
                case 0: break;
                case 1: output_len += 2; break;
                case 2: output_len += 3; break;
            }
        }

        if (state.doNewline && len > 0) {
            int lines = ((len - 1) / 57) + 1;
            if (state.doCr) {
                output_len += lines * 2;
            } else {
                output_len += lines;
            }
        }
            
        state.output = new byte[output_len];
        state.process(input, offset, len, true);
        
        assert state.outputLength == output_len;
        return state.output;
    }
    
    /**
     * Base64-encode the given data.
     *
     * @param input  the data to encode
     * @param flags  controls certain features of the encoded output.
     */
    public static byte[] encodeBytes(byte[] input, int flags) {
        return encodeRange(input, 0, input.length, flags);
    }
}
