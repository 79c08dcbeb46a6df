/*
 * Shared base for the socket and HTTP communicators: it owns a single-thread scheduler that runs
 * each submitted action as an ExecuteTask, and adds session recovery to BaseConnection. connect
 * either opens a first connection through BaseConnection or, when a server, port and ClientInfo
 * are known, runs the reconnect loop. That loop reopens the connection, optionally via the load
 * balancer, sends a recover request with the session hash and confirms it with a ping. The
 * volatile flags are read across threads: stopped ends the loop, and migrating holds back
 * ExecuteTask until migrateServer clears it and calls notifyAll on this object.
 */
package com.ralnerex.sdk.android.transport;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.ServiceException;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.events.ReconnectEvent;
import com.ralnerex.sdk.model.ActionImpl;
import com.ralnerex.sdk.model.ResultImpl;
import com.ralnerex.sdk.connection.BaseConnection;
import com.ralnerex.sdk.b.request.CheckRequest;
import com.ralnerex.sdk.b.request.HandshakeRequest;
import com.ralnerex.sdk.b.request.RecoverRequest;
import com.ralnerex.sdk.util.RsaEncryptor;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public abstract class BaseCommunicator extends BaseConnection {

    /**
     * One worker thread, so submitted actions run one at a time in submission order;
     * HttpCommunicator schedules its polls on the same thread.
     */
    protected final ScheduledExecutorService scheduler;
    /**
     * Gate for reconnect: while false the loop is skipped, unless the caller asks for a one-shot
     * attempt, which sets it back to true. connect, rebindConnection and
     * HttpCommunicator.openSocket set it; HttpCommunicator.disconnect clears it.
     */
    protected volatile boolean canReconnect = true;

    /**
     * Set while a reconnection is in progress.
     */
    protected volatile boolean reconnecting;
    /**
     * Checked before each pass of the reconnect loop; stop and stopReconnecting set it, and the
     * start of a loop clears it.
     */
    protected volatile boolean stopped;
    /**
     * Set while a migrate request is pending; other requests wait until it is cleared.
     */
    protected volatile boolean migrating = false;
    /**
     * Set by connect and rebindConnection; reconnect reads the load balancer host and port from
     * it.
     */
    protected Translator config;
    /**
     * Reused ping that testReconnectState sends to confirm a recovered session.
     */
    protected final Attributes pingAction;

    public BaseCommunicator(Client eventHandler) {
        super(eventHandler);
        scheduler = Executors.newScheduledThreadPool(1);
        pingAction = new ActionImpl("ping", null);
    }

    /**
     * ExecuteTask calls this while holding this object's monitor, right before a migrate request
     * is sent.
     */
    synchronized void activateMigrate() {
        log("activateMigrate() called!");
        migrating = true;
    }

    synchronized void deactivateMigrate() {
        log("deactivateMigrate() called!");
        migrating = false;
    }

    /**
     * Returns true only when a recover succeeds and the following ping succeeds. A transport error
     * or a missing answer waits one second and retries until stopped, one-shot mode, battery
     * saving or interruption ends the loop. A DISCONNECTED event with true is then dispatched and
     * false returned.
     */
    private synchronized boolean reconnect(boolean ignoreIfFails, boolean onLoadBalancer) {
        log("reconnecting... canReconnect? " + canReconnect
            + "    oneshot? " + ignoreIfFails);
        // A one-shot attempt overrides an earlier disconnect that cleared canReconnect.
        if (ignoreIfFails) {
            canReconnect = true;
        }


        if (canReconnect) {
            int loadBalancedTries = 0;
            // Clearing stopped here forgets a stop issued before this call; only a stop during the
            // loop ends it.
            stopped = false;
            reconnecting = true;

            eventHandler.dispatch(new ReconnectEvent(
                    ConnectionState.CONNECTING));

            try {
                while (!stopped) {
                    try {
                        log("Attempting to reconnect...");
                        // reconnecting is true here, so the old connection closes with the intent
                        // to reconnect, which in HttpCommunicator keeps the sender and sets
                        // CONNECTING.
                        disconnect(reconnecting, false);
                        // The load balancer is contacted while loadBalancedTries is 0. A recover
                        // answer naming another server sets it to 1, so later passes connect
                        // straight to that server and port.
                        if(onLoadBalancer && loadBalancedTries == 0) {
                            log("reconnecting on the Load Balancer");
                            openSocket(this.config.translate("ralnerex.server.socketUrl"),
                                             this.config.translate("ralnerex.server.port"), true);

                            final Response checkResponse = performCheck(this.config);
                            loadBalance(this.config, checkResponse, false);
                        } else {
                            openSocket(server, port, false);
                        }

                        final ClientInfo clientInfo = eventHandler.getClientInfo();

                        Response recoverResponse;
                        try {
                            // A missing ClientInfo is raised as IllegalArgumentException and
                            // caught below. That catch also takes one from initSession or the
                            // encryption, and any of them leaves the loop at once without
                            // retrying.
                            if (clientInfo == null) {
                                throw new IllegalArgumentException("RecoverCallback cannot be null");
                            }
                            initSession(true);

                            // fall back to plaintext when encryption yields nothing
                            String credential = RsaEncryptor.encrypt(
                                    eventHandler.getProperty("key"),
                                    clientInfo.getPassword());
                            // Tells the server which form the credential takes: "rsa" for the
                            // encrypted password, "plaintext" when RsaEncryptor returned null.
                            String encoding = "rsa";
                            if (credential == null) {
                                credential = clientInfo.getPassword();
                                encoding = "plaintext";
                            }

                            recoverResponse = sendRecover(
                                    new RecoverRequest(
                                            clientInfo.getHash(),
                                            clientInfo.getUserId(),
                                            credential,
                                            encoding,
                                            clientInfo.getNetworkName(),
                                            Long.toString(lastMessageTime)));
                        } catch (IllegalArgumentException e) {
                            break;
                        }

                        if (recoverResponse != null) {
                            if (!recoverResponse.isSuccess()) {
                                boolean justResetIt = false;

                                final Hashtable properties = recoverResponse.getProperties();

                                // The session is given up when e_recoverable is not "1" or the
                                // server's e_hash differs from ours. A recoverable answer with
                                // both e_server and e_port instead redirects the next pass there
                                // after the usual wait; missing either gives up too.
                                if (!"1".equals(properties.get("e_recoverable"))
                                        || !clientInfo.getHash().equals(properties.get("e_hash"))) {
                                    justResetIt = true;
                                    loadBalancedTries = 0;
                                } else {
                                    final String migrateServer = (String) properties.get("e_server");
                                    final String migratePort = (String) properties.get("e_port");
                                    if (migrateServer == null || migratePort == null) {
                                        justResetIt = true;
                                    } else {
                                        log("e_recoverable == 1 with:" + migrateServer
                                            + ":" + migratePort);

                                        server = migrateServer;
                                        port = migratePort;

                                        // retry on the migrated server instead of the Load Balancer
                                        loadBalancedTries = 1;

                                        log("Migrating the recover to:" + server + ":" + port);
                                    }

                                }
                                // Giving up dispatches DISCONNECTED with false and returns at
                                // once, skipping the DISCONNECTED-with-true event after the loop.
                                if (justResetIt) {
                                    log("Recovered FAILED:: session timed out");
                                    eventHandler.dispatch(
                                            new ReconnectEvent(
                                                    ConnectionState.DISCONNECTED,
                                                    false));
                                    disconnect(false, false);
                                    return false;
                                }
                            } else {
                                // the session is only recovered once a ping goes through
                                if (testReconnectState()) {
                                    log("Recovered SUCCESSFULLY");
                                    eventHandler.dispatch(
                                            new ReconnectEvent(
                                                    ConnectionState.CONNECTED));
                                    return true;
                                } else {
                                    // The connection is closed again in CONNECTING state and the
                                    // next pass retries.
                                    log("test reconnect FAILED...retrying...");
                                    disconnect(reconnecting, false);
                                }
                            }
                        } else {
                            log("Recovered FAILED");
                            disconnect(reconnecting, false);
                        }
                    } catch (Exception e) {
                        onError("reconnect exception...." + e.getMessage(), e);
                    }

                    // a one-shot attempt, or battery saving, gives up
                    if (ignoreIfFails || eventHandler.isBatterySaving()) {
                        break;
                    }

                    log("waiting 1 second...");
                    try {
                        // Interruption restores the thread's interrupt flag and leaves the loop
                        // instead of sleeping on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
            finally {
                // Cleared in finally so that an exception or an early return never leaves the flag
                // set.
                reconnecting = false;
                log("reconnect() ended");
            }

            eventHandler.dispatch(new ReconnectEvent(ConnectionState.DISCONNECTED, true));
        }
        return false;
    }

    /**
     * Sends only actions named "recover". Anything else, a null action or a ServiceException from
     * sendRequest gives null, which the loop treats as a failed attempt.
     */
    private Response sendRecover(final Attributes action) {
        log("Sending recover action --> " + action);
        Response response = null;
        if ((action != null) && ("recover"
                .equals(action.getName()))
                ) {
            try {
                response = sendRequest(action);
            } catch (ServiceException e) {
            }
        }
        return response;
    }

    /**
     * True only if the ping yields a property table that ResultImpl judges successful; a null
     * table or any exception counts as failure.
     */
    private boolean testReconnectState() {
        boolean result = false;
        try {
            final Hashtable properties = exchange(pingAction);
            if (properties != null) {
                result = new ResultImpl(properties, pingAction)
                            .isSuccess();
            }

        } catch (Exception e) {
            onError("testReconnectState failed!", e);
        }

        return result;
    }

    /**
     * Does not block: the Future completes once the scheduler thread has run ExecuteTask for this
     * action.
     */
    public final Future<Response> submitAction(final Attributes action) {
        return scheduler.submit(new ExecuteTask(this, action));
    }

    @Override
    public void onConnectionClosed() {}

    @Override
    public final synchronized void connect(final Translator config) throws IOException {
        connect(config, false, false);
    }

    /**
     * A missing server, port or ClientInfo means a first connection through BaseConnection.
     * Otherwise the reconnect loop runs, and a false result becomes a ServiceException after
     * disconnecting.
     */
    public final synchronized void connect(final Translator config, boolean ignoreIfReconnectFails,
            boolean useLoadBalancer) throws IOException {
        log("connect() called!! ignoreIfReconnectFails: "
            + ignoreIfReconnectFails);

        log("Connecting with: " + this);
        this.config = config;
        canReconnect = true;
        try {
            if (server == null || server.equals("")
                || port == null || port.equals("")
                ||  this.eventHandler.getClientInfo() == null) {
                log("Connecting for the first time...");
                log("serverUrl --> " + server);
                log("serverPort --> " + port);

                super.connect(config);
            } else {
                if (!reconnect(ignoreIfReconnectFails, useLoadBalancer)) {
                    disconnect(false, false);

                    throw new ServiceException("Reconnection attempt canceled");
                }
            }
        } finally {
            // A connection still in CONNECTING is closed on every outcome. Unless this was a
            // one-shot attempt, a DISCONNECTED status also forgets server and port, so the next
            // connect starts from scratch through BaseConnection.
            if (ConnectionState.CONNECTING.equals(status)) {
                disconnect(false, false);
            }

            if (!ignoreIfReconnectFails && ConnectionState.DISCONNECTED.equals(status)) {
                log("Resetting 'serverUrl' and 'serverPort'");
                this.server = null;
                this.port = null;
            }
        }
    }

    /**
     * Only a different server name, while one is already set, triggers an immediate reconnect to
     * it on the current port; a null current server or the same name is ignored. Either way it
     * clears migrating and wakes every ExecuteTask waiting on this object.
     */
    public final synchronized void migrateServer(String server) {
        log("migrateServer() called with: " + server);

        if (this.server != null && !this.server.equals(server)) {
            this.server = server;
            reconnectNow();
        } else {
            log("MIGRATE IGNORED!");
        }
        migrating = false;
        notifyAll();

        log("migrateServer() end");
    }

    /**
     * shutdownNow ends the scheduler for good; a submitAction afterwards is rejected by the
     * executor with RejectedExecutionException.
     */
    public final void shutdownScheduler() {
        this.scheduler.shutdownNow();
    }

    /**
     * Always runs the reconnect loop starting at the load balancer. Unlike connect, it clears
     * server and port on any DISCONNECTED outcome and throws ServiceException when recovery fails.
     */
    public final synchronized void rebindConnection(final Translator config) {
        log("rebindConnection() called!!");

        log("Connecting with: " + this);
        this.config = config;
        canReconnect = true;
        try {
            if (!reconnect(false, true)) {
                disconnect(false, false);

                throw new ServiceException("Reconnection attempt canceled");
            }
        } finally {
            if (ConnectionState.CONNECTING.equals(status)) {
                disconnect(false, false);
            }

            if (ConnectionState.DISCONNECTED.equals(status)) {
                log("Resetting 'serverUrl' and 'serverPort'");
                this.server = null;
                this.port = null;
            }
        }
    }

    /**
     * Recovery is allowed only for ordinary requests while a session hash exists. Recover, check
     * and handshake requests are excluded, so a failure during recovery cannot start another
     * recovery.
     */
    protected final boolean canRecover(final Attributes action) {
        return !(action instanceof RecoverRequest)
                && !(action instanceof CheckRequest)
                && !(action instanceof HandshakeRequest)
                && hasSessionHash();
    }

    /**
     * Sends one action and returns the raw property table; HttpCommunicator returns null unless
     * CONNECTING or CONNECTED, and testReconnectState relies on this for its ping.
     */
    protected abstract Hashtable exchange(final Attributes action) throws IOException;

    public final void stopReconnecting() {
        this.stopped = true;
    }

    /**
     * A null or empty hash counts as no session.
     */
    protected final boolean hasSessionHash() {
        final ClientInfo clientInfo = this.eventHandler.getClientInfo();

        return (clientInfo != null) && clientInfo.getHash() != null
                && !clientInfo.getHash().equals("");
    }

    /**
     * Not one-shot and not via the load balancer: keeps retrying until success, a non-recoverable
     * answer, stop, battery saving or interruption.
     */
    protected final synchronized boolean reconnectNow() {
        return reconnect(false, false);
    }

    /**
     * Marks this communicator as stopped and stops the underlying connection.
     */
    @Override
    public final void stop() {
        this.stopped = true;
        super.stop();
    }

}
