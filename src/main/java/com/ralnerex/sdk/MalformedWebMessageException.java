package com.ralnerex.sdk;

/**
 * The exception is thrown when a malformed web message is received.
 *
 */
public class MalformedWebMessageException extends ProtocolException {
    /**
     * The input string that cannot be parsed as a valid web message.
     */
    private final String inputString;

    /**
     * Constructs malformed web message exception.
     *
     * @param inputString the input string that made web message malformed
     */
    public MalformedWebMessageException(final String inputString) {
        super();
        // Every constructor stores inputString exactly as passed, with no copy and no null check,
        // so getInputString returns null if null was given. It is held apart from the message, so
        // the unparsed input stays available whichever message or cause is supplied.
        this.inputString = inputString;
    }

    /**
     * Constructs malformed web message exception with message.
     *
     * @param inputString the input string that made web message malformed
     * @param message the message
     */
    public MalformedWebMessageException(final String inputString, final String message) {
        super(message);
        this.inputString = inputString;
    }

    /**
     * Constructs malformed web message exception with message and cause.
     *
     * @param inputString the input string that made web message malformed
     * @param message the message
     * @param cause the cause
     */
    public MalformedWebMessageException(final String inputString, final String message, final Throwable cause) {
        super(message, cause);
        this.inputString = inputString;
    }

    /**
     * Constructs malformed web message exception with cause.
     *
     * @param inputString the input string that made web message malformed
     * @param cause the cause
     */
    public MalformedWebMessageException(final String inputString, final Throwable cause) {
        super(cause);
        this.inputString = inputString;
    }

    /**
     * Returns the input string that made web message malformed.
     *
     * @return input string that made web message malformed
     */
    public String getInputString() {
        return inputString;
    }
}
