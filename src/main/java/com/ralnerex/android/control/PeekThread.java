package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.sdk.android.control.events.ControlEvent;

final class PeekThread extends Thread {
  
  private final AppControl service;
  private final int pendingId;
  
  PeekThread(AppControl service, String name, int pendingId) {
    super(name);
    this.service = service;
    this.pendingId = pendingId;
  }
  
  /**
   * A true peek result or any exception leads to a connect. Only a false result counts as a
   * successful peek.
   */
  public final void run() {
    try {
      if (service.getConnectionManager().peek(pendingId)) {
        service.startConnect(true, true);
      } else {
        service.postEvent(new ControlEvent(ControlEvent.Type.PEEK_SUCCESSFUL));
      }
    } catch (final Exception e) {
      Log.e("Control", "Exception on peek", e);
      service.startConnect(true, true);
    }
  }
}
