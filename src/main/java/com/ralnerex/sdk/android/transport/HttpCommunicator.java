/*
 * Sends actions as HTTP posts to the server's /dispatch path through an HttpPostSender and fetches
 * new messages by polling. The first successful request schedules a PollTask two seconds later on
 * the shared scheduler. That task reschedules itself while pollTask is non-null, and disconnect
 * nulls pollTask and cancels the pending future to end the cycle. A null or failed answer leads to
 * recovery through reconnectNow and a retry, or to a ServiceException.
 */
package com.ralnerex.sdk.android.transport;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionId.ConnectionType;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.ServiceException;
import com.ralnerex.sdk.model.ResultImpl;
import com.ralnerex.sdk.model.ServerAddress;
import com.ralnerex.sdk.connection.BaseConnection;

import org.apache.http.impl.client.DefaultHttpClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class HttpCommunicator extends BaseCommunicator {

    /**
     * Created on the first openSocket and kept across reconnects; only a disconnect with no
     * reconnect following shuts it down and clears it.
     */
    private HttpPostSender sender;
    /**
     * Handle of the next scheduled poll, replaced each time PollTask reschedules; read and written
     * under this object's monitor.
     */
    ScheduledFuture pollFuture;
    /**
     * Non-null while polling is active; PollTask reschedules only while this is set.
     */
    Runnable pollTask;

    /**
     * Carries over server, port and push timeout so that recovery after a fallback from the socket
     * communicator targets the same server.
     */
    public HttpCommunicator(BaseConnection oldConnection) {
        this(oldConnection.getEventHandler());
        this.server = oldConnection.getServer();
        this.port = oldConnection.getPort();
        this.pushTimeout = oldConnection.getPushTimeout();
    }

    public HttpCommunicator(Client eventHandler) {
        super(eventHandler);
        if (eventHandler == null) {
            throw new IllegalArgumentException("eventHandler cannot be null");
        }
    }
    

    @Override
    protected void openSocket(final String server, final String port, boolean onLoadBalancer)
            throws MalformedURLException {
        log("HttpCommunicator ::: doOpenConnection called");
        this.canReconnect = true;
        final URL url = new URL("http://" + server + ":80/dispatch");

        if (sender == null) {
            sender = new HttpPostSender(url, new DefaultHttpClient(), this.eventHandler);
        }

        eventHandler.log(4,
                         "HttpCommunicator setup to use " + url, null);
        // An open on the load balancer leaves the status unchanged until the caller has done its
        // check and load balancing.
        if (!onLoadBalancer) {
            changeStatus(ConnectionState.CONNECTED, onLoadBalancer);
        }
    }

    @Override
    protected void disconnect(boolean willReconnect, boolean onLoadBalancer) {
        log("HttpCommunicator ::: doCloseConnection called");
        // With canReconnect cleared, a later non-one-shot reconnect skips its loop until
        // openSocket, connect or rebindConnection sets it again.
        canReconnect = false;
        synchronized (this) {
            this.pollTask = null;
            if (pollFuture != null) {
                // cancel(true) may interrupt a poll that is running at this moment.
                pollFuture.cancel(true);
            }
        }
        try {
            // When reconnecting, the sender is kept and only the status changes to CONNECTING.
            if (!willReconnect && sender != null) {
                sender.shutdown();
                sender = null;
            }
        } catch (Exception e) {
            log("Exception on closing connection: " + e.getMessage());
        } finally {
            if (willReconnect) {
                changeStatus(ConnectionState.CONNECTING, onLoadBalancer);
            } else {
                changeStatus(ConnectionState.DISCONNECTED, onLoadBalancer);
            }
        }
    }

    @Override
    protected Hashtable exchange(Attributes action) {
        // Returns null unless CONNECTING or CONNECTED; sendRequest treats null as a failed
        // request.
        if (!status.equals(ConnectionState.CONNECTING) && !status
                .equals(ConnectionState.CONNECTED)) {
            return null;
        }

        return sender.send(action);
    }

    @Override
    public synchronized Response sendRequest(final Attributes action) {

        if (action == null)
            throw new ServiceException("action cannot be null");

        log("doRequest via http --> " + action);
        Response result = null;
        final Hashtable properties = exchange(action);
        if (properties != null) {
            try {
                result = new ResultImpl(properties, action);
            } catch (IllegalArgumentException e) {
            }
        }

        log("doRequest result: " + properties);
        // treat a failed response as no response
        if(action.isEmpty() && hasSessionHash() && result != null && !result.isSuccess()) {
            result = null;
        }

        // With no usable result, a recoverable action triggers reconnectNow and, on success, a
        // recursive retry. Otherwise the connection is closed, staying CONNECTING if a reconnect
        // loop is running, and a ServiceException is thrown.
        if (result == null) {
            if (canRecover(action)) {
                // Ok we have to try to recover
                if (reconnectNow()) {
                    // recovering was successful, so retry the request
                    result = sendRequest(action);
                } else {
                    // recovering wasnt successful
                    disconnect(false, false);

                    throw new ServiceException("Reconnection attempt canceled");
                }
            } else {
                if (ConnectionState.DISCONNECTED != status) {
                    disconnect(reconnecting, false);
                }

                throw new ServiceException("Recover attempt failed.");
            }

        } else if (result.isSuccess() && pollTask == null) {
            // start polling
            log("start polling on action: " + action.getName());
            // Polling starts on the first successful request only; later successes find pollTask
            // set and schedule nothing.
            pollTask = new PollTask(this);
            pollFuture = scheduler.schedule(pollTask, 2000, TimeUnit.MILLISECONDS);
        }
        return result;
    }


    @Override
    public ConnectionId getConnectionId() {
        return new ServerAddress(
                port,
                server,
                ConnectionType.HTTP,
                version);
    }
    
}
