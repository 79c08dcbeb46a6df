package com.alvalix.task;

import android.os.AsyncTask;

/**
 * An AsyncTask bound to a target that can be detached and attached again
 * while the task runs or after it has finished.
 * 
 * @param <Connect>
 *            Type of the bound target.
 * @param <Data>
 *            see AsyncTask
 */

public abstract class BoundAsyncTask<Connect, Data, Progress, Result> extends
        AsyncTask<Data, Progress, Result> {

    /**
     * At most one target at a time; attach throws if a second non-null target is given.
     */
    protected volatile Connect target;
    private Result result;
    private volatile boolean delivered = false;

    public BoundAsyncTask(Connect target) {
        attach(target);
    }

    /**
     * Attaches a new target; fails if one is already attached.
     * 
     * @param target
     *            new target, or null to detach
     */
    public final void attach(Connect target) {
        // To swap targets, attach null first and then the new one.
        if (this.target != null && target != null) {
            throw new IllegalStateException();
        }

        this.target = target;

        if (this.target != null) {
            // A target attached while running gets onPreExecute again on the calling thread.
            if (getStatus() == Status.RUNNING) {
                // force onPreExecute on registered new target
                onPreExecute();
            } else if (getStatus() == Status.FINISHED && !delivered) {
                // mark as delivered and drop the stored result
                delivered = true;

                Result r = result;
                result = null;

            }
        }
    }

    public final boolean isDelivered() {
        return delivered;
    }
}
