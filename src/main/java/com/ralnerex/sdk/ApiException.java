/*
 * Final unchecked exception type directly under SdkException; its four constructors pass message
 * and cause through unchanged.
 */
package com.ralnerex.sdk;

public final class ApiException extends SdkException {

    public ApiException() {
    }


    public ApiException(String message) {
        super(message);
    }


    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }


    public ApiException(Throwable cause) {
        super(cause);
    }

}
