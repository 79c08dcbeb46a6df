package com.ralnerex.android.adapters;

/**
 * Drops the adapter's cached peer avatar so the next bind reloads it, then schedules a throttled
 * refresh.
 */
final class ClearPeerAvatarRunnable implements Runnable {
  final ChatAdapter adapter;

  ClearPeerAvatarRunnable(final ChatAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void run() {
    this.adapter.setPeerAvatar(null);
    this.adapter.msgUpdateTask.recordActivity();
  }
}
