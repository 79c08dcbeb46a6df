/*
 * Final unchecked ServiceException that also stores a String code given to every constructor;
 * message and cause go to ServiceException, and the code stays fixed once set.
 */
package com.ralnerex.sdk;

public final class ProtocolException2 extends ServiceException {

    private final String code;


    public ProtocolException2(String code) {
        this.code = code;
    }


    public ProtocolException2(String code, String message) {
        super(message);
        this.code = code;
    }


    public ProtocolException2(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }


    public ProtocolException2(String code, Throwable cause) {
        super(cause);
        this.code = code;
    }

}
