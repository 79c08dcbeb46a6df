/*
 * Sends a migrate request on the service transport and blocks until it is answered. Any exception
 * is printed and swallowed.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.Transport;

final class MigrateTask implements Runnable {
  
  private final AppControl service;
  
  MigrateTask(AppControl service) {
    this.service = service;
  }
  
  public final void run() {
    final Transport transport = service.getConnectionManager();
    try {
      String result = "migrate result --> " + transport.send(
          transport.getRequestFactory().createMigrateRequest()).await();
    } catch (final Exception e) {
      e.printStackTrace();
    }
  }
}
