/*
 * Final unchecked exception under ServiceException, so catching ServiceException or SdkException
 * also catches it; constructors just forward message and cause.
 */
package com.ralnerex.sdk;

public final class NetworkException extends ServiceException {

    public NetworkException() {
    }


    public NetworkException(String message) {
        super(message);
    }


    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }


    public NetworkException(Throwable cause) {
        super(cause);
    }

}
