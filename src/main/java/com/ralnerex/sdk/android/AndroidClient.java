/*
 * Adapts a BaseCommunicator to the Transport interface. send hands each action to the
 * communicator's single-thread scheduler and wraps the returned Future in a FutureResponse.
 * setEventHandler must be called before init, which picks the socket or HTTP communicator from the
 * configuration and applies the push timeout. connect, rebind and the getters then delegate to
 * that communicator, and a failed socket connect can be retried over HTTP by swapping in an
 * HttpCommunicator built from the old one. peek posts its own form request through
 * HttpURLConnection and counts down a retry budget on bad answers.
 */
package com.ralnerex.sdk.android;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.RequestFactory;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.SdkException;
import com.ralnerex.sdk.ServiceException;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.android.transport.BaseCommunicator;
import com.ralnerex.sdk.android.transport.HttpCommunicator;
import com.ralnerex.sdk.android.transport.SocketConnection;
import com.ralnerex.sdk.command.DefaultRequestFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Future;

public final class AndroidClient implements Transport {

    private final RequestFactory requestFactory;
    /**
     * Null until init runs, so every method that touches it assumes init has been called; connect
     * may replace it with an HttpCommunicator.
     */
    private BaseCommunicator communicator;
    private Client eventHandler;
    /**
     * Peek budget: each invalid peek answer takes one off, and a refusal or a missing
     * e_msgswaiting header sets it to zero. At zero, peek throws before any network work, and
     * nothing in this class raises it again.
     */
    private int peekRetriesLeft = 3;
    /**
     * Kept from init so that connect and rebind pass the same settings to the communicator.
     */
    private Translator config;

    public AndroidClient() {
        this.requestFactory = new DefaultRequestFactory();
    }

    @Override
    public RequestFactory getRequestFactory() {
        return requestFactory;
    }

    @Override
    public PendingResponse send(final Attributes action) {
        eventHandler.log(3, "OUT: " + action, null);
        // The action runs later on the communicator's scheduler thread, so the returned
        // FutureResponse may not be done yet; init must have run or communicator is null.
        final Future<Response> operation = communicator.submitAction(action);
        return new FutureResponse(operation);
    }

    public void setEventHandler(Client handler) {
        this.eventHandler = handler;
    }

    public void init(Translator config) {
        if (config == null) {
            throw new IllegalArgumentException("config cannot be null");
        }

        if (eventHandler == null) {
            throw new SdkException(
                    "you need to set a ClientEventHandler before calling init()");
        }

        // Only the exact value "HTTP" selects HttpCommunicator; a missing key or any other value,
        // including "http", gives a SocketConnection.
        String communicator = config.translate("ralnerex.client.communicatorType");
        if (communicator == null) {
            this.communicator = new SocketConnection(eventHandler);
        } else if ("HTTP".equals(communicator)) {
            this.communicator = new HttpCommunicator(eventHandler);
        } else {
            this.communicator = new SocketConnection(eventHandler);
        }

        // A non-numeric value makes Integer.parseInt throw, and the catch logs and keeps the
        // communicator's existing push timeout; a null or empty value is skipped without logging.
        try {
            String timeout = config.translate("ralnerex.client.pushTimeout");
            if (timeout != null && !timeout.equals("")) {
                eventHandler.log(3,
                                 "setting push-timeout to " + timeout, null);
                this.communicator.setPushTimeout(Integer.parseInt(timeout));
            }
        } catch (Exception e) {
            eventHandler.log(3,
                             "push-timeout NOT set! Using default: " + this.communicator.getPushTimeout(),
                             null);
        }
        this.config = config;
    }

    public void setClientId(String server) {
        communicator.migrateServer(server);
    }

    public void disconnect(boolean force) throws IOException {
        communicator.shutdownScheduler();
        communicator.stop();
    }

    /**
     * Calls connect with both flags false. After a fallback the communicator is no longer a
     * SocketConnection, so a second failure is rethrown instead of falling back again.
     */
    private synchronized void reconnect() throws IOException {
        connect(false, false);
    }

    public synchronized void connect(boolean ignoreIfReconnectFails, boolean useLoadBalancer) throws
            IOException {

        // Does nothing when the communicator already reports CONNECTED.
        if (!communicator.getStatus().equals(ConnectionState.CONNECTED)) {
            try {
                communicator.connect(config, ignoreIfReconnectFails, useLoadBalancer);
            } catch (IOException e) {
                // fall back to the HTTP communicator, ending the socket one's executor thread
                if ((communicator instanceof SocketConnection) &&
                    !ignoreIfReconnectFails) {
                    // shutdownNow on the socket communicator's scheduler interrupts an action
                    // running there. The new HttpCommunicator copies its event handler, server,
                    // port and push timeout, so recovery targets the same server.
                    communicator.shutdownScheduler();
                    communicator = new HttpCommunicator(this.communicator);
                    reconnect();
                } else {
                    throw e;
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException from the connect attempt takes the same fallback
                // path as an IOException.
                if ((communicator instanceof SocketConnection) &&
                    !ignoreIfReconnectFails) {
                    communicator.shutdownScheduler();
                    communicator = new HttpCommunicator(this.communicator);
                    reconnect();
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * Returns whether messages are waiting, or false while the communicator is CONNECTED; the
     * connected check comes before the hash check, so a connected client without a hash still gets
     * false rather than a ServiceException.
     */
    public boolean peek(final int reset) throws IOException {
        if (peekRetriesLeft <= 0) {
            throw new IOException("Peeking is not allowed");
        }

        final ClientInfo info = eventHandler.getClientInfo();

        if (communicator.getStatus().equals(ConnectionState.CONNECTED)) {
            // no peeking while connected
            return false;
        }

        if (info == null || info.getHash() == null) {
            throw new ServiceException("No hash available for peeking");
        }

        // Built from the communicator's current server string; with reset 300 the body reads
        // e_action=peek&e_hash=<hash>&e_reset=300.
        URL peekUrl = new URL("http://" + communicator.getServer() + "/dispatch");
        StringBuilder postBody = new StringBuilder();
        postBody.append("e_action=").append("peek").append("&");
        postBody.append("e_hash=").append(info.getHash()).append("&");
        postBody.append("e_reset=").append(reset);

        // The UTF-8 byte count, not the character count, is what setFixedLengthStreamingMode below
        // must receive.
        final byte[] postBytes = postBody.toString().getBytes("UTF-8");

        eventHandler.log(3,
                         "Peeking on url " + peekUrl.toString(), null);
        // the session hash is left out of the log
        eventHandler.log(3, ">> e_action=peek&e_hash=***&e_reset=" + reset, null);

        final HttpURLConnection peekCon = (HttpURLConnection) peekUrl
                .openConnection();
        try {
            peekCon.setDoOutput(true);
            peekCon.setRequestProperty("Content-Type",
                                       "application/x-www-form-urlencoded");
            peekCon.setFixedLengthStreamingMode(postBytes.length);

            final OutputStream output = peekCon.getOutputStream();
            output.write(postBytes);

            // getResponseCode sends the request and reads the status line, so the body has to be
            // fully written before this.
            eventHandler.log(3,
                             "<< " + peekCon.getResponseCode() + " - "
                             + peekCon.getResponseMessage(), null);

            for (final String header : peekCon.getHeaderFields().keySet()) {
                eventHandler.log(3, "<< " + header +
                                                   ": " + peekCon.getHeaderField(header), null);
            }

            // Any non-200 status throws without touching peekRetriesLeft.
            if (peekCon.getResponseCode() != 200) {
                throw new IOException("Got error response: " + peekCon
                        .getResponseCode());
            }

            // With e_result OK and e_msgswaiting present, a matching e_newtimeout (missing counts
            // as 0) returns whether e_msgswaiting is exactly "true". A differing one, e.g. reset
            // 300 against 600, returns true whatever e_msgswaiting says.
            if ("OK".equals(peekCon.getHeaderField("e_result")) && peekCon
                    .getHeaderField("e_msgswaiting") != null) {
                final int newTimeout = peekCon.getHeaderFieldInt(
                        "e_newtimeout", 0);

                if (newTimeout == reset) {
                    return "true".equals(peekCon.getHeaderField("e_msgswaiting"));
                } else {
                    return true;
                }
            } else {
                // Any other answer throws. e_peeknotallowed "1" or a missing e_msgswaiting ends
                // peeking for good; otherwise one retry is used, so three such answers in total
                // disable it.
                if ("1".equals(peekCon.getHeaderField("e_peeknotallowed")) || peekCon
                        .getHeaderField("e_msgswaiting") == null) {
                    peekRetriesLeft = 0;
                } else {
                    peekRetriesLeft--;
                }
                throw new IOException("Got invalid response: " + peekCon
                        .getHeaderField("e_error"));
            }
        } finally {
            // Runs on every path, including the throws above.
            peekCon.disconnect();
        }
    }

    public synchronized void rebind() {
        // Only runs when not CONNECTED, and then always goes through the reconnect loop starting
        // at the load balancer.
        if (!communicator.getStatus().equals(ConnectionState.CONNECTED)) {
            communicator.rebindConnection(config);
        }
    }

    public void flush() {
        // Calls the communicator's stop, which also marks it stopped so a running reconnect loop
        // ends at its next check.
        communicator.stop();
    }

    public long getTimeout() {
        // Returns the communicator's lastMessageTime, the same value PollTask sends as its
        // timestamp.
        return communicator.getLastMessageTime();
    }

    public ConnectionState getState() {
        return communicator.getStatus();
    }

    public ConnectionId getConnectionId() {
        return communicator.getConnectionId();
    }

    public String getServerUrl() {
        return communicator.getServer();
    }

    public void stop() {
        // Only sets the stopped flag; a reconnect loop in progress exits at its next check, and
        // the connection itself is left as it is.
        communicator.stopReconnecting();
    }

}
