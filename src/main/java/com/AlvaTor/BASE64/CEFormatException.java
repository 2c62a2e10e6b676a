package com.AlvaTor.BASE64;

import java.io.IOException;

/**
 * Exception signalling that the input is malformatted for the encoder.
 */
public class CEFormatException extends IOException {
    /**
     * Create CEFormatException with detail information.
     *
     * @param s Detail information about why it is a malformatted character
     */
    public CEFormatException(String s) {
        // The detail text becomes getMessage() of this IOException.
        super(s);
    }
}
