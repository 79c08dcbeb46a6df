/*
 * Connects on its own thread, or rebinds when the session is restored. It then posts
 * CONNECTION_ESTABLISHED, or CONNECTION_FAIL if any exception is thrown.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.android.AndroidClient;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.events.ErrorEvent;

final class ConnectThread extends Thread {
  
  private final AppControl service;
  private final boolean forceReconnect;
  private final boolean background;
  
  ConnectThread(AppControl service, String name, boolean forceReconnect, boolean background) {
    super(name);
    this.service = service;
    this.forceReconnect = forceReconnect;
    this.background = background;
  }
  
  public final void run() {
    try {
      final AndroidClient connectionSource = service.getConnectionManager();
      if (service.isRestoredSession()) {
        connectionSource.rebind();
        // a rebind passes no check result on, so the sign-in screens would wait for one forever
        service.markSessionFlagged(true);
      } else {
        connectionSource.connect(forceReconnect, background);
      }
      service.postEvent(new ControlEvent(ControlEvent.Type.CONNECTION_ESTABLISHED));
    } catch (final Exception e) {
      
      // On failure the session flag is set, and the last error event cleared, only if the flag was
      // not already set. CONNECTION_FAIL is posted either way.
      if (!service.isSessionFlagged()) {
        service.markSessionFlagged(true);
        service.setLastEvent((ErrorEvent) null);
      }
      service.postEvent(new ControlEvent(ControlEvent.Type.CONNECTION_FAIL));
    }
  }
}
