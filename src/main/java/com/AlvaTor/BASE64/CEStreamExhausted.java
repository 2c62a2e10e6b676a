package com.AlvaTor.BASE64;

import java.io.IOException;

/**
 * Exception signalling that the input stream ran out of bytes.
 */
public class CEStreamExhausted extends IOException {
}
