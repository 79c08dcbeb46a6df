/*
 * Wraps a Future<Response> produced by the communicator's scheduler as a PendingResponse. Both
 * await forms unwrap an ExecutionException into an ApiException carrying the task's own failure,
 * so callers see the exception raised inside the request rather than the executor's wrapper.
 */
package com.ralnerex.sdk.android;

import com.ralnerex.sdk.ApiException;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FutureResponse implements PendingResponse {

    private final Future<Response> future;

    public FutureResponse(Future<Response> future) {
        this.future = future;
    }

    @Override
    public Response await() throws InterruptedException {
        try {
            return future.get();
        } catch(ExecutionException e) {
            throw new ApiException(e.getCause());
        }
    }

    @Override
    public Response await(long timeout) throws InterruptedException {
        Response result = null;
        try {
            result = future.get(timeout, TimeUnit.MILLISECONDS);
        } catch(ExecutionException e) {
            throw new ApiException(e.getCause());
        } catch (TimeoutException e) {
            // do nothing
        }
        return result;
    }

    @Override
    public boolean cancel(boolean interrupt) {
        return future.cancel(interrupt);
    }

}
