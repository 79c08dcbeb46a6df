/*
 * Runs queued tasks on one background thread that is started on demand. The thread exits after two
 * idle seconds, and the next enqueue starts another.
 */
package com.ralnerex.util;

public final class TaskScheduler {

    private final String name;
    private final ObjectQueue queue;
    Thread thread;

    public TaskScheduler() {
        this(null);
    }

    public TaskScheduler(String name) {
        // A null name yields Executor-null.
        this.name = new StringBuilder().append("Executor-").append(name).toString();
        this.queue = new ObjectQueue();
    }

    private synchronized void clearThread() {
        thread = null;
    }

    /**
     * Waits on the queue's monitor and recomputes the remaining time after each wakeup or
     * interrupt, so the idle wait totals two seconds.
     */
    final Runnable takeTask() {
        Runnable task = null;

        synchronized (this.queue) {
            if (!this.queue.isEmpty()) {
                task = (Runnable) this.queue.dequeue();
            } else {
                long begin = System.currentTimeMillis();
                long elapsed = begin;

                // wait up to two seconds for new work before letting the thread end
                while (this.queue.isEmpty() && (elapsed - begin < 2000L)) {
                    try {
                        this.queue.wait(2000L - (elapsed - begin));
                    } catch (InterruptedException ie) {
                    }
                    elapsed = System.currentTimeMillis();
                }
                if (!this.queue.isEmpty()) {
                    task = (Runnable) this.queue.dequeue();
                } else {
                    // Clearing happens under the queue lock, so a task from enqueue is either seen
                    // here or is added after thread is null. In that case enqueue's ensureThread
                    // starts a new worker.
                    clearThread();
                }
            }
        }

        return task;
    }

    final synchronized void ensureThread() {
        if (thread == null) {
            thread = new ExecutorThread(this, name);
            thread.start();
        }
    }

    public final void clearQueue() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public final void enqueue(Runnable task) {
        synchronized (queue) {
            queue.enqueue(task);
            queue.notifyAll();
        }

        // Called after the queue lock is released, so this thread never holds the queue lock while
        // taking the scheduler's lock.
        ensureThread();
    }
}
