package com.ralnerex.sdk;

/**
 * There are some checked exceptions when communicating with the remote web service. This is a general exception that
 * wraps those other exceptions.
 *
 */
public class RalneRexClientException extends RuntimeException {
    /**
     * Constructs ralneRex client exception.
     */
    public RalneRexClientException() {
        // Extending RuntimeException keeps this unchecked. Checked exceptions wrapped here can
        // pass through methods that have no throws clause for them.
        super();
    }

    /**
     * Constructs ralneRex client exception with message.
     *
     * @param msg error message
     */
    public RalneRexClientException(final String msg) {
        super(msg);
    }

    /**
     * Constructs ralneRex client exception with message and cause.
     *
     * @param msg error message
     * @param cause the cause
     */
    public RalneRexClientException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs ralneRex client exception with cause.
     *
     * @param cause the cause
     */
    public RalneRexClientException(final Throwable cause) {
        super(cause);
    }
}
