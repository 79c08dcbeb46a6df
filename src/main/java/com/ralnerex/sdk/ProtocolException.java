package com.ralnerex.sdk;

/**
 * Checked failure of the wire protocol: a reply or message that does not follow it. Not an
 * IOException, so callers can tell it apart from a broken connection.
 */
public class ProtocolException extends Exception {

    public ProtocolException() {
    }


    public ProtocolException(String message) {
        super(message);
    }


    public ProtocolException(String message, Throwable cause) {
        super(message, cause);
    }


    public ProtocolException(Throwable cause) {
        super(cause);
    }

}
