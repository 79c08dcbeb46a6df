/*
 * Non-final SdkException subclass that NetworkException and ProtocolException2 extend;
 * constructors forward message and cause unchanged.
 */
package com.ralnerex.sdk;

public class ServiceException extends SdkException {

    public ServiceException() {
    }


    public ServiceException(String message) {
        super(message);
    }


    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }


    public ServiceException(Throwable cause) {
        super(cause);
    }

}
