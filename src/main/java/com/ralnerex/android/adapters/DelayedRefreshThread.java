/*
 * Waits until the adapter's next refresh time has passed, reading it again after each sleep so
 * that later events push the wait back. It then refreshes the adapter, unless it was cancelled
 * first.
 */
package com.ralnerex.android.adapters;

final class DelayedRefreshThread extends Thread {

    final ContactListAdapter owner;

    /**
     * Read and written under this thread's own lock, because cancel is called from other threads.
     */
    private boolean stopped = false;

    DelayedRefreshThread(final ContactListAdapter owner) {
        this.owner = owner;
    }

    private synchronized boolean isStopped() {
        return this.stopped;
    }

    public synchronized void cancel() {
        this.stopped = true;
    }

    @Override
    public void run() {
        while (!isStopped()) {
            long now = System.currentTimeMillis();
            long waitTime = owner.getNextRefreshTime();

            if (now < waitTime) {
                try {
                    // The extra 10 ms lets the next check find the time passed, unless it was
                    // pushed back in the meantime; an interrupt only repeats the checks.
                    Thread.sleep(waitTime - now + 10);
                } catch (InterruptedException e) {
                    // ignore
                }
            } else {
                break;
            }
        }

        // if we got prematurely awaken due to stopping this thread, do not perform the refresh
        if (!isStopped()) {
            owner.refresh();
        }
    }
}
