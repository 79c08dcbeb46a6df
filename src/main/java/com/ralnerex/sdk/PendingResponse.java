/*
 * A request whose Response can be awaited, with or without a millisecond timeout, or cancelled;
 * getResponse blocks on await(), and setSuccess(false) cancels without interrupting.
 */
package com.ralnerex.sdk;

public interface PendingResponse extends PendingRequest {

    Response await() throws InterruptedException;

    Response await(long timeoutMilliseconds) throws InterruptedException;

    boolean cancel(boolean interrupt);

    @Override
    default Response getResponse() throws InterruptedException {
        return await();
    }

    @Override
    default void setSuccess(boolean success) {
        if (!success) {
            cancel(false);
        }
    }

}
