package com.ralnerex.android.adapters;

/**
 * Posted by ChatAdapter.onRefresh, so that notifyDataSetChanged runs on the UI thread.
 */
final class NotifyRunnable implements Runnable {
  final ChatAdapter adapter;

  NotifyRunnable(final ChatAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void run() {
    this.adapter.notifyDataSetChanged();
  }
}
