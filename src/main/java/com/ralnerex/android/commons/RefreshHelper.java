/*
 * Coalesces bursts of activity into one refresh: recordActivity keeps pushing the expiry
 * intervalMs ahead, while one queued RefreshTimerTask waits for that expiry and then calls
 * performRefresh.
 */
package com.ralnerex.android.commons;

import com.ralnerex.util.Logger;
import com.ralnerex.util.TaskScheduler;

public final class RefreshHelper {
	
	/**
	 * Defaults: refresh after 1000 ms of quiet, or at once on the sixteenth recorded activity.
	 */
	public RefreshHelper(String tag, RefreshCallback refreshCallback) {
		this(tag, refreshCallback, 15, 1000);
	}

	public RefreshHelper(String tag, RefreshCallback refreshCallback, int maxCount, int intervalMs) {
		this.tag = tag;
		callback = refreshCallback;
		this.maxCount = maxCount;
		this.intervalMs = intervalMs;
		scheduler = new TaskScheduler(tag);
	}
	private final String tag;
	private final RefreshCallback callback;
	private final int maxCount;
	private final int intervalMs;
	private int refreshCount = 0;
	private RefreshTimerTask refreshTask;
	private final TaskScheduler scheduler;
	private long expireTime = 0;
	private boolean forceReload;
	
	public void stop() {
		cancelTask();
		scheduler.clearQueue();
	}
	
	private synchronized void scheduleTask() {
		expireTime = System.currentTimeMillis() + intervalMs;
		if (refreshTask == null) {
			scheduler.clearQueue();
			refreshTask = new RefreshTimerTask(this);
			scheduler.enqueue(refreshTask);
		}
	}
	
	/**
	 * Synchronized so the waiting task sees each new expiry.
	 */
	synchronized long getExpireTime() {
		return expireTime;
	}
	
	private synchronized void cancelTask() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
	}
	
	public void recordActivity() {
		if (!forceReload) {
			forceReload = false;
		}
		// Refresh at once after maxCount activities, otherwise postpone the refresh by intervalMs
		if (refreshCount++ == maxCount) {
			performRefresh();
			refreshCount = 0;
			forceReload = false;
		} else {
			scheduleTask();
		}
	}
	
	/**
	 * Cancelling the pending task here means an immediate refresh also drops the delayed one.
	 */
	final void performRefresh() {
		Logger.debug("RefreshHelper", "callPerformRefresh call with tag: " + tag + ", forceReload: " + forceReload);
		callback.onRefresh();
		cancelTask();
		refreshCount = 0;
	}
}
