package com.ralnerex.android.attachment;

import java.io.IOException;

/**
 * Exception class for malformed Base64 input.
 */
public final class Base64DecodingException extends IOException {
    /**
     * Constructs a new Base64DecodingException with the current stack trace
     * and the specified detail message.
     *
     * @param detailMessage the detail message for this exception.
     */
    public Base64DecodingException(String detailMessage) {
        super(detailMessage);
    }
}
