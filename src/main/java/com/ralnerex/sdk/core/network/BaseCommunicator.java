/*
 * Runs the connect sequence shared by concrete transports: open a socket, send a check action,
 * then apply any load-balancing redirect and send a handshake. Along the way connectionStatus
 * moves through CONNECTING to CONNECTED, or back to DISCONNECTED, and each change is reported to
 * the event handler. Subclasses supply the transport through doOpenConnection, doCloseConnection
 * and doRequest. Incoming message lines arrive through handleEMF, which parses them, records their
 * time and passes them to the handler. serverUrl and serverPort hold the endpoint chosen by load
 * balancing and are read back by getConnectedURL.
 */
package com.ralnerex.sdk.core.network;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ClientEventHandler;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionStatus;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.RalneRexClientParams;
import com.ralnerex.sdk.LoadBalancerException;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.core.network.actions.CheckAction;
import com.ralnerex.sdk.core.network.actions.HandshakeAction;
import com.ralnerex.sdk.core.util.EMFUtils;
import com.ralnerex.sdk.events.ClientUpdateEvent;
import com.ralnerex.sdk.events.ConnectionStatusChangedEvent;
import com.ralnerex.sdk.events.EncryptionKeyEvent;

import java.io.IOException;

public abstract class BaseCommunicator implements EMFHandler {

    /**
     * Volatile because the status can be read on threads other than the one running connect;
     * starts as DISCONNECTED.
     */
    protected volatile ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECTED;
    protected String serverPort;
    protected String serverUrl;
    /**
     * Stays -1 until handleEMF parses the first message.
     */
    protected volatile long remoteLastLineTime = -1;
    /**
     * While it is -1, no e_pushtimeout parameter is added to the handshake.
     */
    protected int pushTimeout = -1;
    protected final ClientEventHandler eventHandler;

    public BaseCommunicator(final ClientEventHandler eventHandler) {
        if(eventHandler == null) {
            throw new IllegalArgumentException("eventHandler cannot be null");
        }
        this.eventHandler = eventHandler;
    }

    /**
     * Captures the old status before overwriting it, so the event carries both. The event is sent
     * even when old and new are equal. Anything the handler throws is swallowed, so a listener
     * cannot break the connect flow.
     */
    protected void changeConnectionStatus(final ConnectionStatus newStatus, final boolean loadBalancing) {
        final ConnectionStatus oldStatus = connectionStatus;
        logDebug("changeConnectionStatus from: " + oldStatus + " to: " + newStatus + ", loadBalancing=" + loadBalancing);
        connectionStatus = newStatus;

        try {
            eventHandler.handleEvent(new ConnectionStatusChangedEvent(oldStatus, newStatus, loadBalancing));
        } catch (Exception e) {
            // catch all exceptions from the event handler to protect ourselves
        }
    }

    /**
     * Check if the given DispatchResult contain an instruction to 
     * load balance the socket to a different server.
     *
     * @param params     The client parameters used to connect.
     * @param result     The last dispatchresult from the connect.
     * @param localMode  True if we are connecting natively. (no Load Balancer)
     * @return           True if we load balanced to a different server.
     * @throws java.io.IOException if an error occurs while load balancing the connection.
     */
    protected boolean checkLoadBalancingResult(final RalneRexClientParams params, final DispatchResult result, final boolean localMode) throws IOException {
        // These are read before load balancing, so the finally block can still build the
        // client-update event if load balancing or the handshake throws.
        final String updateUrl = (String) result.getParameters().get("e_update");
        final String updateStatus = (String) result.getParameters().get("e_status");
        final String updateMessage = (String) result.getParameters().get("e_error");
        boolean reconnect;
        
        try {
            reconnect = doLoadBalance(params, result, localMode);
            
            doHandshake();
        } finally {
            // A missing status or "0" reports no update. Any other value reports one, with the
            // second flag set only for "2". For example, e_status "1" gives
            // ClientUpdateEvent(true, false, url, message).
            if (updateStatus == null || updateStatus.equals("0")) {
                eventHandler.handleEvent(new ClientUpdateEvent(false, false, null, null));
            } else {
                eventHandler.handleEvent(new ClientUpdateEvent(true, updateStatus.equals("2"), updateUrl, updateMessage));
            }
        }

        return reconnect;
    }

    /**
     * In load-balanced mode the server and port come from the check result's e_server and e_port;
     * in local mode the fields keep their current values. A null or unchanged value is replaced by
     * the configured one, and only a value that differs from the configuration forces a reconnect.
     * For example, configured port "5000" and e_port "5001" closes and reopens on the new endpoint
     * and returns true.
     */
    protected boolean doLoadBalance(final RalneRexClientParams params, final DispatchResult result, final boolean localMode) throws IOException {
        logDebug("doLoadBalance() called");
        if(!localMode) {
            serverUrl = (String) result.getParameters().get("e_server");
            serverPort = (String) result.getParameters().get("e_port");
        }

        boolean reconnect = false;

        if (serverUrl == null || serverUrl.equals(params.getParameterValue("ralnerex.server.socketUrl"))) {
            serverUrl = params.getParameterValue("ralnerex.server.socketUrl");
        } else {
            reconnect = true;
        }

        if (serverPort == null || serverPort.equals(params.getParameterValue("ralnerex.server.port"))) {
            serverPort = params.getParameterValue("ralnerex.server.port");
        } else {
            reconnect = true;
        }

        // If one of the parameters changed, we should connect to a different socket.
        if (reconnect) {
            // Closes with reconnecting set to true, then opens the new endpoint with loadBalance
            // false.
            doCloseConnection(false, true);
            doOpenConnection(serverUrl, serverPort, false);
        } else if (ConnectionStatus.CONNECTING.equals(connectionStatus)) {
            // With no reconnect, the current socket is kept and a CONNECTING status becomes
            // CONNECTED here.
            changeConnectionStatus(ConnectionStatus.CONNECTED, false);
        }

        return reconnect;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void connect(final RalneRexClientParams params) throws IOException, ProtocolException {
        logDebug("connect() called --> " + connectionStatus);
        try {
            if (eventHandler.isLogLevelEnabled(4)) {
                eventHandler.log(4, "Connecting using " + this, null);
            }

            changeConnectionStatus(ConnectionStatus.CONNECTING, false);

            // Open the connection
            long time = System.currentTimeMillis();
            // Only the exact string "true" selects local mode, so a missing value means
            // load-balanced mode. The open call receives the opposite of this flag as its
            // loadBalance argument.
            final boolean localMode = "true".equals(params.getParameterValue("ralnerex.server.loadbalance"));
            this.doOpenConnection(params.getParameterValue("ralnerex.server.socketUrl"), params.getParameterValue("ralnerex.server.port"), !localMode);
            if (eventHandler.isLogLevelEnabled(4)) {
                eventHandler.log(4, "connect done in " + (System.currentTimeMillis() - time) + " msecs", null);
            }

            // Send check call, to check updates / load-balancing
            final DispatchResult result = doCheck(params);

            // A null or non-OK check is fatal only when connected through a load balancer. In
            // local mode, connect goes on to CONNECTED without load balancing or a handshake.
            if (result != null && result.isOk()) {
                // We sent 'check' so we can (should) do load balancing.
                checkLoadBalancingResult(params, result, localMode);
            } else if (!localMode) {
                // We did not get result OK from 'check' while connected to a load balancer
                changeConnectionStatus(ConnectionStatus.DISCONNECTED, false);
                // Status is already DISCONNECTED when this is thrown, so whichever catch below
                // handles it sends no second event.
                throw new LoadBalancerException("did not get OK from " + params.getParameterValue("ralnerex.server.socketUrl") + ":" + params.getParameterValue("ralnerex.server.port"));
            }

            // Also covers a reconnect in doLoadBalance, which does not set CONNECTED itself, and
            // local mode after a failed check.
            if (ConnectionStatus.CONNECTING.equals(connectionStatus)) {
                changeConnectionStatus(ConnectionStatus.CONNECTED, false);
            }
        } catch (ProtocolException pe) {
            // Each failure path moves to DISCONNECTED at most once, skipping the event if already
            // there, then rethrows the original exception unchanged.
            if (!ConnectionStatus.DISCONNECTED.equals(connectionStatus)) {
                changeConnectionStatus(ConnectionStatus.DISCONNECTED, false);
            }
            throw pe;
        } catch (IOException ioe) {
            if (!ConnectionStatus.DISCONNECTED.equals(connectionStatus)) {
                changeConnectionStatus(ConnectionStatus.DISCONNECTED, false);
            }
            throw ioe;
        } catch (RuntimeException e) {
            if (!ConnectionStatus.DISCONNECTED.equals(connectionStatus)) {
                changeConnectionStatus(ConnectionStatus.DISCONNECTED, false);
            }
            throw e;
        } finally {
            logDebug("connect() ended --> " + connectionStatus);
        }
    }

    protected DispatchResult doCheck(final RalneRexClientParams params) throws ProtocolException, IOException {
        // An action supplied by the event handler takes precedence; otherwise a CheckAction is
        // built from four client parameters.
        Action checkAction = eventHandler.getCheckAction(params);
        if (checkAction == null) {
            checkAction = new CheckAction(params.getParameterValue("ralnerex.client.version"),
                    params.getParameterValue("ralnerex.client.deviceName"),
                    params.getParameterValue("ralnerex.client.build"),
                    params.getParameterValue("ralnerex.client.operatorName"));
        }

        logDebug("performing Check with --> " + checkAction);

        return doRequest(checkAction);
    }

    protected void doHandshake() throws IOException {
        doHandshake(false);
    }

    protected void doHandshake(final boolean ignoreKey) throws IOException {
        Action handshakeAction = eventHandler.getHandshakeAction();
        if (handshakeAction == null) {
            // The third argument is the negation of ignoreKey.
            handshakeAction = new HandshakeAction("2.17", null, !ignoreKey);
        }
        // These two parameters are applied whether the action came from the handler or was built
        // above.
        if (pushTimeout != -1) {
            handshakeAction.setParameter("e_pushtimeout", String.valueOf(pushTimeout));
        }
        final String eCapabilities = eventHandler.getCallbackParameter("e_capabilities");
        if (eCapabilities != null) {
            handshakeAction.setParameter("e_capabilities", eCapabilities);
        }
        final DispatchResult result = doRequest(handshakeAction);
        // A null or non-OK handshake result is ignored without an exception. Only a non-empty
        // e_key produces an EncryptionKeyEvent.
        if (result != null && result.isOk()) {
            // only retrieve the key if it is 'some' key
            final String key = (String) result.getParameters().get("e_key");
            if (key != null && key.length() > 0) {
                eventHandler.handleEvent(new EncryptionKeyEvent(key));
            }
        }
    }

    /* -------- GENERAL -------- */
    public void disconnect() throws IOException, ProtocolException {
        // Closes with both graceful and reconnecting false.
        doCloseConnection(false, false);
    }

    protected abstract void doOpenConnection(final String url, final String port, final boolean loadBalance) throws IOException;

    protected abstract void doCloseConnection(final boolean graceful, final boolean reconnecting);

    public abstract void endExecuting();

    /* -------- REQUESTS -------- */
    public abstract DispatchResult doRequest(final Action action) throws IOException, ProtocolException;

    public abstract DispatchResult reconnect(final Action action);

    /* -------- MESSAGES -------- */
    public WebMessage handleEMF(final String line) {
        final WebMessage msg = EMFUtils.parseEMFMessage(line);

        // Recorded before the hook and the handler run, so both see the new time.
        remoteLastLineTime = msg.getTime();

        beforeHandleMessage(msg);

        eventHandler.handleMessage(msg);

        return msg;
    }

    /**
     * Empty hook for subclasses. It is called after the time is recorded and before the handler
     * receives the message.
     */
    protected void beforeHandleMessage(final WebMessage msg) {
    }

    public ClientEventHandler getEventHandler() {
        return eventHandler;
    }

    public void logException(final String msg, final Throwable exception) {
        // Uses level 6 when no level is given.
        logException(6, msg, exception);
    }
    
    public void logException(int level, final String msg, final Throwable exception) {
        eventHandler.log(level, msg, exception);
    }

    public void logDebug(final String msg) {
        // The level check skips the handler's log call when level 3 is off; the caller still
        // builds the message string.
        if (eventHandler.isLogLevelEnabled(3)) {
            eventHandler.log(3, msg, null);
        }
    }

    public abstract ConnectionId getConnectionId();

    public String getConnectedURL() {
        // Returns "null:null" until a connect sets the fields; for example, url "a" and port "443"
        // give "a:443".
        return serverUrl + ":" + serverPort;
    }

    public long getRemoteLastLineTime() {
        return remoteLastLineTime;
    }

    public String getServerPort() {
        return serverPort;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public int getPushTimeout() {
        return pushTimeout;
    }

    public void setPushTimeout(final int pushTimeout) {
        this.pushTimeout = pushTimeout;
    }

}
