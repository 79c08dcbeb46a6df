package com.ralnerex.sdk;

/**
 * The result of a send, obtained later by waiting; waiting can be interrupted.
 */
public interface PendingResponse {

    Response await() throws InterruptedException;

    Response await(long timeoutMilliseconds) throws InterruptedException;

    boolean cancel(boolean interrupt);

}
