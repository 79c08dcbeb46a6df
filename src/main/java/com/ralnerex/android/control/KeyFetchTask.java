/*
 * Requests a key from the server and waits for the answer. An OK result with a non-empty e_key is
 * stored as the service's pending key. A missing result cancels the request, and exceptions are
 * ignored. The callback runs afterwards in every case.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;

import java.util.Map;

final class KeyFetchTask implements Runnable {
  
  private final AppControl service;
  private final Runnable callback;
  
  KeyFetchTask(AppControl service, Runnable callback) {
    this.service = service;
    this.callback = callback;
  }
  
  public final void run() {
    final Transport transport = service.getConnectionManager();
    try {
      PendingResponse pending =
          transport.send(transport.getRequestFactory().createKeyRequest());
      Response result = pending.await();
      if (result == null) {
        pending.cancel(false);
      } else {
        final Map props = result.getProperties();
        // "OK" matches regardless of case. Any other result, or an empty key, leaves the pending
        // key untouched.
        if ("OK".equalsIgnoreCase((String) props.get("e_result"))) {
          final String key = (String) props.get("e_key");
          if (key != null && key.length() > 0) {
            service.setPendingKey(key);
          }
        }
      }
    } catch (final Exception e) {
      // ignored
    }
    if (callback != null) {
      callback.run();
    }
  }
}
