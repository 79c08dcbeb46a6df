/*
 * Timer task that asks its SocketConnection to ping once requests have gone quiet long enough.
 */
package com.ralnerex.sdk.android.transport;

import java.util.TimerTask;

final class PingTask extends TimerTask {
    final SocketConnection owner;

    PingTask(final SocketConnection parent) {
        this.owner = parent;
    }

    @Override
    public final void run() {
        owner.log("PING :: preparing to be executed");
        final long localTime = System.currentTimeMillis();
        // Fires once more than 57000 ms have passed since the last written request.
        if (localTime - owner.lastActivityTime + 3000 > 60000L) {
            owner.testReconnectState();
        }
    }
}
