/*
 * Runnable that sends the given gender and age to the server through the connection manager and
 * blocks until the reply arrives, so it belongs on a background executor.
 */
package com.ralnerex.android.ads;

import android.util.Log;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.Gender;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Transport;

final class SaveTargetingTask implements Runnable {

    final Gender gender;
    final int age;
    final AdTargetingControl owner;
    final AppControl control;

    SaveTargetingTask(AdTargetingControl owner, AppControl control, Gender gender, int age) {
        this.owner = owner;
        this.control = control;
        this.gender = gender;
        this.age = age;
    }

    @Override
    public final void run() {
        // The request is built by the transport's own request factory.
        final Transport transport = control.getConnectionManager();
        final PendingResponse pending
                = transport.send(transport.getRequestFactory().createTargetingRequest(gender, age));
        try {
            // Any failure, including a reply property that is not a String, is caught and only
            // logged.
            Response result = pending.await();
            if (result != null) {
                String response = (String) result.getProperties().get("e_result");
                "OK".equalsIgnoreCase(response);
            }
        } catch (Exception e) {
            Log.e("DefaultAccountControl", "Error save targeting information: " + e);
        }
    }
}
