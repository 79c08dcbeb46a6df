package com.ralnerex.sdk;

/**
 * Thrown when an exception is thrown during asynchronous operations.
 *
 */
public class AsynchronousExecutionException extends RalneRexClientException {
    /**
     * Constructs asynchronous execution exception.
     */
    public AsynchronousExecutionException() {
        // RalneRexClientException extends RuntimeException, so this is unchecked.
        // DispatchResultFuture.get declares it, but callers are not forced to catch it.
        super();
    }

    /**
     * Constructs asynchronous execution exception with message.
     * @param message exception message
     */
    public AsynchronousExecutionException(String message) {
        super(message);
    }

    /**
      * Constructs asynchronous execution exception with message and cause.
      * @param message exception message
      * @param cause the cause
      */
    public AsynchronousExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs asynchronous execution exception with cause.
     * @param cause the cause
     */
    public AsynchronousExecutionException(Throwable cause) {
        super(cause);
    }
}
