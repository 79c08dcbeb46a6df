package com.ralnerex.sdk;

/**
 * Represents action result future.
 *
 */
public interface DispatchResultFuture {
    /*
     * Cancels the result future.
     * 
     * @return true if the result future was cancelled successfully
     */
    boolean cancel(boolean mayInterrupt);

    /**
     * Gets the result. Blocks until the result is available. Throws {@link InterruptedException} if the result is
     * interrupted.
     *
     * @return The result.
     *
     * @throws InterruptedException If the thread was interrupted.
     * @throws AsynchronousExecutionException If there was a problem during the asynchronous execution.
     */
    DispatchResult get() throws InterruptedException, AsynchronousExecutionException;

    /**
     * Gets the result. Blocks until the result is available or until a timeout expires.
     * @param timeout timeout in milliseconds
     *
     * @return The result wrapped in detail result.
     *
     * @throws InterruptedException If the thread was interrupted.
     * @throws AsynchronousExecutionException If there was a problem during the asynchronous execution.
     */
    DispatchResult get(long timeout) throws InterruptedException, AsynchronousExecutionException;

    /**
     * Returns true if result is done. Completion may be due to normal termination, an exception or cancellation -- in
     * all of these cases, this method will return true.
     * 
     * @return true if completed
     */
    boolean isDone();
}
