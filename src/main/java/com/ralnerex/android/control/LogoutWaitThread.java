/*
 * Waits on the service monitor until logoutPending is set or the timeout passes, then calls
 * shutdownApp in both cases.
 */
package com.ralnerex.android.control;

final class LogoutWaitThread extends Thread {
  
  private final AppControl service;
  private final long timeoutMillis;
  
  LogoutWaitThread(AppControl service, long timeoutMillis) {
    this.service = service;
    this.timeoutMillis = timeoutMillis;
  }
  
  public final void run() {
    synchronized (service) {
      final long targetEnd = System.currentTimeMillis() + timeoutMillis;
      while (!service.logoutPending) {
        // The deadline is fixed once, so a wake-up after 2000 ms of a 5000 ms timeout waits only
        // the remaining 3000 ms.
        final long waitTime = Math.max(0, targetEnd - System.currentTimeMillis());
        if (waitTime <= 0) {
          break;
        }
        try {
          service.wait(waitTime);
        } catch (final InterruptedException e) {
          // ignored
        }
      }
    }
    service.shutdownApp();
  }
}
