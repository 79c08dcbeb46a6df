/*
 * A runnable that calls disconnectInBackgroundMode on the service.
 */
package com.ralnerex.android.control;

final class ConnectionCleanupTask implements Runnable {
  
  private final AppControl service;
  
  ConnectionCleanupTask(AppControl service) {
    this.service = service;
  }
  
  public final void run() {
    service.disconnectInBackgroundMode();
  }
}
