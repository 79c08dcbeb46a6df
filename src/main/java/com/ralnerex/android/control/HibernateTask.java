/*
 * Asks the server to hibernate the connection on a background thread. If there is no push
 * registration, it first queues push settings with a timeout. Exceptions are logged and ignored.
 * In every case the background-disconnect flag ends cleared and waiters on the service are woken.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;

final class HibernateTask implements Runnable {
  
  private final AppControl service;
  private final int pushTimeout;
  
  HibernateTask(AppControl service, int pushTimeout) {
    this.service = service;
    this.pushTimeout = pushTimeout;
  }
  
  /**
   * Holds the service monitor throughout, so waiters see backgroundDisconnect cleared only once the
   * attempt ends. The finally block wakes them even after a failure.
   */
  public final void run() {
    synchronized (service) {
      try {
        final Transport connectionSource = service.getConnectionManager();
        if (!service.hasPushRegistration()) {
          // The push timeout is doubled only when no push registration exists; for example, 300
          // becomes 600.
          final int pushTimeout = this.pushTimeout * 2;
          service.queuePushSettings(null, pushTimeout, null); // set push timeout
        }
        final PendingResponse pending =
            connectionSource.send(connectionSource.getRequestFactory().createHibernateRequest());
        // Waits at most 30000 ms. A null response means no answer, and the pending request is then
        // cancelled with interruption allowed.
        final Response response = pending.await(30000L);
        if (response == null) {
          pending.cancel(true);
        }
        String result = "hibernate result --> " + response;
      } catch (final Exception e) {
        Log.e("Control", "Failed to set the push_settings or hibernate...ignored!", e);
      } finally {
        service.backgroundDisconnect = false;
        service.notifyAll();
      }
    }
  }
}
