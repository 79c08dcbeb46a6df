/*
 * A fixed-size thread pool with an unbounded queue whose workers check a paused flag before each
 * task. While the flag is set, they wait on a condition tied to pauseLock. The flag is read only
 * while holding that lock, and waiting workers continue once resumed is signalled and paused is
 * false.
 */
package com.ralnerex.android.commons;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class PausableThreadPoolExecutor extends ThreadPoolExecutor {

    private boolean paused;
    private ReentrantLock pauseLock = new ReentrantLock();
    private Condition resumed = pauseLock.newCondition();

    /**
     * Core and maximum sizes are both nThreads. The unbounded queue means extra tasks wait in line
     * instead of adding threads or being rejected.
     */
    public PausableThreadPoolExecutor(int nThreads) {
        super(nThreads, nThreads, 0L, TimeUnit.MICROSECONDS,
                new LinkedBlockingQueue<Runnable>());

    }

    @Override
    protected final void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        pauseLock.lock();
        try {
            // The loop rechecks the flag after each wakeup, so a spurious or early signal does not
            // release the worker.
            while (paused) {
                resumed.await();
            }
        } catch (InterruptedException ie) {
            // Restores the interrupt status. The task then still runs, because this method returns
            // normally.
            t.interrupt();
        } finally {
            pauseLock.unlock();
        }
    }

}
