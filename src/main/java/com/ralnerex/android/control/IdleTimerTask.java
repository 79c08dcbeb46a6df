/*
 * A timer task that signals reconnecting and then clears the service's reconnectTimer reference.
 */
package com.ralnerex.android.control;

import java.util.TimerTask;

final class IdleTimerTask extends TimerTask {
  
  private final AppControl service;
  
  IdleTimerTask(AppControl service) {
    this.service = service;
  }
  
  public final void run() {
    service.notifyReconnecting();
    service.reconnectTimer = null;
  }
}
