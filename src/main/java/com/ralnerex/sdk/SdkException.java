/*
 * Root of the SDK exceptions; it extends RuntimeException, so none of them needs a throws clause
 * or catch.
 */
package com.ralnerex.sdk;

public class SdkException extends RuntimeException {

    public SdkException() {
    }


    public SdkException(String message) {
        super(message);
    }


    public SdkException(String message, Throwable cause) {
        super(message, cause);
    }


    public SdkException(Throwable cause) {
        super(cause);
    }

}
