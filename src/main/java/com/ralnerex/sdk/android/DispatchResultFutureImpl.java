package com.ralnerex.sdk.android;

import com.ralnerex.sdk.AsynchronousExecutionException;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.DispatchResultFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Simple wrapper class that supports every method from the DispatchResultFuture
 * interface by delegating calls to a backing Future <DispatchResult> instance.
 *
 * @see DispatchResultFuture
 */
public class DispatchResultFutureImpl implements DispatchResultFuture {

    private final Future<DispatchResult> backingFuture;

    public DispatchResultFutureImpl(final Future<DispatchResult> backingFuture) {
        this.backingFuture = backingFuture;
    }

    @Override
    public boolean isDone() {
        return backingFuture.isDone();
    }

    /**
     * {@inheritDoc}
     * <p>
     * This method sets the cause in a newly instantiated
     * {@link AsynchronousExecutionException}. There is no exception wrapping
     * on the further level.
     */
    @Override
    public DispatchResult get()
            throws InterruptedException, AsynchronousExecutionException {
        try {
            return backingFuture.get();
        } catch (final ExecutionException e) {
            throw new AsynchronousExecutionException(e.getCause());
        }
    }

    /**
     * {@inheritDoc}
     *
     * This method sets the cause in a newly instantiated
     * {@link AsynchronousExecutionException}. There is no exception wrapping
     * on the further level.
     *
     * Catch the {@link TimeoutException} in order to differentiate between a
     * timed out dispatch and any other exception condition.
     */
    @Override
    public DispatchResult get(final long timeoutMillis)
            throws InterruptedException, AsynchronousExecutionException {
        DispatchResult retval = null;
        try {
            retval = backingFuture.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (final ExecutionException e) {
            throw new AsynchronousExecutionException(e.getCause());
        } catch (final TimeoutException e) {
            // ignore: leave retval null.
        }
        return retval;
    }

    @Override
    public boolean cancel(final boolean mayInterruptIfRunning) {
        return backingFuture.cancel(mayInterruptIfRunning);
    }

}
