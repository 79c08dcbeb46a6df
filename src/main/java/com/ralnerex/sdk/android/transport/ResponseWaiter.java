package com.ralnerex.sdk.android.transport;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.connection.ResultHandler;
import com.ralnerex.sdk.b.request.HandshakeRequest;
import com.ralnerex.sdk.protocol.stream.request.CompressionRequest;

/**
 * One waiter per request. The latch releases only once, so every later await returns immediately.
 */
final class ResponseWaiter implements ResultHandler {

    /**
     * wait semaphore..
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * current action.
     */
    private final Attributes action;

    /**
     * communicator instance which is activated in case e_compress is available.
     */
    private final SocketConnection communicator;

    /**
     * Set by receiving thread and polled by sending thread.
     */
    private Hashtable response;

    /**
     * Constructor
     *
     * @param action action for which we're going to wait for response.
     */
    public ResponseWaiter(final Attributes action, final SocketConnection communicator) {
        this.action = action;
        this.communicator = communicator;
    }

    /**
     * Called by sending thread.
     *
     * @return server response. may be 'null' when it was not available within time alloted (e.g. 20 seconds)
     */
    public final Hashtable awaitResponse() {
        try {
            // The timeout result is ignored; after 20 s or an interrupt, whatever response is set
            // (possibly null) is returned.
            latch.await(20, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        // Synchronizing on the same monitor as handleResult makes the reader thread's write
        // visible here.
        synchronized (this) {
            return response;
        }
    }

    /**
     * Called by receiving thread when response is received.
     *
     * @param address server response
     */
    @Override
    public final void handleResult(final Hashtable address) {
        synchronized (this) {
            response = address;
        }

        // Compression is switched on in the reader right after the handshake response, before the
        // sending thread is released.
        if (action instanceof HandshakeRequest && communicator.compressed) {
            // start receiving compressed data from the server
            communicator.reader.enableCompression();

            // send the following requests compressed, sync-flushed at the end of each
            final CompressionRequest compression =
                    new CompressionRequest(communicator.getOutputStream(), Deflater.BEST_COMPRESSION);
            compression.setMode(Deflater.SYNC_FLUSH);
            communicator.setOutputStream(compression);

        }

        //notify sender thread
        latch.countDown();
    }

    /**
     * Returns the request this waiter belongs to.
     */
    @Override
    public final Attributes getRequest() {
        return action;
    }
}
