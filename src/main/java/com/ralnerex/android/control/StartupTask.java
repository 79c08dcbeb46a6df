/*
 * A runnable that calls sendGetPushParams on the service.
 */
package com.ralnerex.android.control;

final class StartupTask implements Runnable {

  private final AppControl service;

  StartupTask(AppControl service) {
    this.service = service;
  }

  public final void run() {
    service.sendGetPushParams();
  }
}
