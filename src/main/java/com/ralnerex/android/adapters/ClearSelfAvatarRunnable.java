package com.ralnerex.android.adapters;

/**
 * Drops the adapter's cached own avatar so the next bind reloads it, then schedules a throttled
 * refresh.
 */
final class ClearSelfAvatarRunnable implements Runnable {
  final ChatAdapter adapter;

  ClearSelfAvatarRunnable(final ChatAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void run() {
    this.adapter.setSelfAvatar(null);
    this.adapter.msgUpdateTask.recordActivity();
  }
}
