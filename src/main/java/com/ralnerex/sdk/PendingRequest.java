package com.ralnerex.sdk;

/**
 * A sent request as the contact and chat tasks hold it; every PendingResponse is one.
 */
public interface PendingRequest {

    /**
     * Waits for the reply, as PendingResponse.await.
     */
    Response getResponse() throws InterruptedException;

    /**
     * Called with false when no reply came: stops waiting for it, as PendingResponse.cancel.
     */
    void setSuccess(boolean success);

}
