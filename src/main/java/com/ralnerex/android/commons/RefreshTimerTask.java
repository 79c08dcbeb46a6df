/*
 * Runnable that waits until its RefreshHelper's expiry passes and then triggers one refresh,
 * unless cancel was called first.
 */
package com.ralnerex.android.commons;

final class RefreshTimerTask implements Runnable {
    RefreshTimerTask(RefreshHelper refreshHelper) {
        this.refreshHelper = refreshHelper;
        cancelled = false;
    }
    final RefreshHelper refreshHelper;
    private boolean cancelled;
    private synchronized boolean isCancelled() {
        return cancelled;
    }
    public synchronized void cancel() {
        cancelled = true;
    }

    // Sleeps until the helper's expire time has passed, then refreshes unless cancelled
    @Override
    public final void run() {
        while (!isCancelled()) {
            long now = System.currentTimeMillis();
            // Read on each pass because recordActivity may push the expiry later during a sleep,
            // which makes the task sleep again.
            long expire = refreshHelper.getExpireTime();
            if (now < expire) {
                try {
                    // The extra 10 ms makes the next check land past the expiry.
                    Thread.sleep(expire - now + 10);
                } catch (InterruptedException e) {
                }
            } else {
                break;
            }
        }
        if (!isCancelled()) {
        	refreshHelper.performRefresh();
        }
    }
}
