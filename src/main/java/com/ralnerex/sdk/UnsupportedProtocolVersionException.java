package com.ralnerex.sdk;

/**
 * This exception is thrown when protocol version is not supported by protocol interpreter.
 *
 */
public class UnsupportedProtocolVersionException extends ProtocolException {
    /**
     * Constructs unsupported protocol version exception.
     */
    public UnsupportedProtocolVersionException() {
        // This is a ProtocolException, so a catch of ProtocolException also catches it. That
        // includes the catch around connect(), which declares only ProtocolException and
        // IOException.
        super();
    }

    /**
     * Constructs unsupported protocol version exception with message.
     *
     * @param msg exception message
     */
    public UnsupportedProtocolVersionException(final String msg) {
        super(msg);
    }

    /**
     * Constructs unsupported protocol version exception with message and cause.
     * @param msg exception message
     * @param cause the exception cause
     */
    public UnsupportedProtocolVersionException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs unsupported protocol version exception with cause.
     * @param cause the exception cause
     */
    public UnsupportedProtocolVersionException(final Throwable cause) {
        super(cause);
    }
}
