/*
 * Runs a BaseCommunicator's actions one at a time and restores a lost session by reconnecting and
 * sending a recover request. connect and reconnectSession record the client params and call
 * reconnect; connect does so only when a server address and a RecoverCallback are already known,
 * and otherwise falls back to the base first-time connect. reconnect loops: it reopens a
 * connection, either straight to serverUrl/serverPort or through the load balancer, then sends a
 * RecoverAction built by doRecover. It retries every second until it succeeds, the session is
 * reported lost, it is canceled or interrupted, or a one-shot attempt ends. execute submits
 * actions to a single-thread executor; a migrate action raises the migrating flag, and later
 * actions block on this object's monitor until migrateServer clears the flag and calls notifyAll.
 */
package com.ralnerex.sdk.android.network;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ClientEventHandler;
import com.ralnerex.sdk.ConnectionStatus;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.RalneRexClientParams;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.RecoverCallback;
import com.ralnerex.sdk.core.network.BaseCommunicator;
import com.ralnerex.sdk.core.network.actions.CheckAction;
import com.ralnerex.sdk.core.network.actions.HandshakeAction;
import com.ralnerex.sdk.core.network.actions.MigrateAction;
import com.ralnerex.sdk.core.network.actions.RecoverAction;
import com.ralnerex.sdk.events.ReconnectEvent;
import com.ralnerex.util.Security;

import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public abstract class AndroidBaseCommunicator extends BaseCommunicator {

    /**
     * One thread, so submitted actions and recover requests run strictly in submission order; the
     * migrate gating in execute depends on that.
     */
    protected final ScheduledExecutorService actionExecutor;
    /**
     * reconnect returns false at once while this is false; connect, reconnectSession and one-shot
     * reconnects set it back to true.
     */
    protected volatile boolean canReconnect;
    /**
     * True only while the reconnect loop runs; it is passed to doCloseConnection so the base class
     * knows the close is part of a reconnect.
     */
    protected volatile boolean reconnecting;
    /**
     * Set by cancelReconnect and disconnect, reset at the start of each reconnect, and checked
     * before every loop pass.
     */
    protected volatile boolean reconnectCanceled;
    /**
     * Kept so that a load-balanced reconnect can read the socket URL and port parameters again.
     */
    protected RalneRexClientParams ralneRexClientParams;
    protected volatile boolean migrating;

    public AndroidBaseCommunicator(ClientEventHandler ceh) {
        super(ceh);
        actionExecutor = Executors.newScheduledThreadPool(1);
        canReconnect = true;
        migrating = false;
    }

    @Override
    public synchronized void connect(final RalneRexClientParams ralneRexClientParams) throws IOException, ProtocolException {
        // Both flags false: retry until recovered or canceled, connect directly to the known
        // server, and forget the server address if the connection ends disconnected.
        connect(ralneRexClientParams, false, false);
    }

    public synchronized void connect(RalneRexClientParams ralneRexClientParams, final boolean ignoreIfReconnectFails, boolean reconnectViaLoadBalance)
            throws IOException, ProtocolException {

        logDebug("connect() called!! ignoreIfReconnectFails: " + ignoreIfReconnectFails);

        logDebug("Connecting with: " + this);
        this.ralneRexClientParams = ralneRexClientParams;

        // Re-enable reconnecting for this explicit connect request.
        canReconnect = true;

        try {

            // Priority being given to reconnect
            if (serverUrl != null && !"".equals(serverUrl) && serverPort != null && !"".equals(serverPort) &&
                eventHandler.getRecoverCallback() != null) {
                // A false result covers cancel, session loss and a null recover callback; the
                // half-open connection is closed before failing.
                if (!reconnect(ignoreIfReconnectFails, reconnectViaLoadBalance)) {
                    doCloseConnection(false, false);
                    throw new ProtocolException("Reconnection attempt canceled");
                }
            } else {
                logDebug("Connecting for the first time...");
                logDebug("serverUrl --> " + serverUrl);
                logDebug("serverPort --> " + serverPort);
                super.connect(ralneRexClientParams);
            }
        } finally {
            // Runs on success, failure and exception alike, so the communicator is never left in
            // CONNECTING.
            if (ConnectionStatus.CONNECTING.equals(connectionStatus)) {
                doCloseConnection(false, false);
            }
            // Clearing the address makes the next connect take the first-time branch, because the
            // reconnect branch needs both values non-empty. A caller passing
            // ignoreIfReconnectFails keeps them for a later retry.
            if (!ignoreIfReconnectFails && ConnectionStatus.DISCONNECTED.equals(connectionStatus)) {
                logDebug("Resetting 'serverUrl' and 'serverPort'");
                this.serverUrl = null;
                this.serverPort = null;
            }
        }
    }

    /**
     * Always retries until done and always goes through the load balancer first, unlike the
     * default connect, which reconnects directly.
     */
    public synchronized void reconnectSession(RalneRexClientParams ralneRexClientParams) throws IOException, ProtocolException {
        logDebug("rebindConnection() called!!");

        logDebug("Connecting with: " + this);
        this.ralneRexClientParams = ralneRexClientParams;

        canReconnect = true;

        try {
            if (!reconnect(false, true)) {
                doCloseConnection(false, false);
                throw new ProtocolException("Reconnection attempt canceled");
            }
        } finally {
            if (ConnectionStatus.CONNECTING.equals(connectionStatus)) {
                doCloseConnection(false, false);
            }
            if (ConnectionStatus.DISCONNECTED.equals(connectionStatus)) {
                logDebug("Resetting 'serverUrl' and 'serverPort'");
                this.serverUrl = null;
                this.serverPort = null;
            }
        }
    }

    /**
     * Every action passes through the migrate gate before its request is sent; the returned Future
     * yields doRequest's result or rethrows its exception.
     */
    public Future<DispatchResult> execute(final Action action) {
        return actionExecutor.submit(new Callable<DispatchResult>() {
            @Override
            public DispatchResult call() throws Exception {

                // Only a migrate action raises the gate, and only its own failure lowers it here.
                final boolean isMigrateAction = action instanceof MigrateAction;
                logDebug("execute.call() for " + action);

                boolean isMigrationActivated = false;
                DispatchResult actionResult = null;
                // Waits on this monitor until migrateServer clears the flag and calls notifyAll;
                // an interrupt ends the wait and the action.
                synchronized (AndroidBaseCommunicator.this) {
                    // Wait if there is a migration request
                    while(migrating){
                        try {
                            logDebug("waiting MIGRATE to be complete");
                            // wait releases the monitor, so migrateServer, which is synchronized,
                            // can enter to clear the flag and notify.
                            AndroidBaseCommunicator.this.wait();
                        } catch (InterruptedException e) {
                            throw e;
                        }
                    }

                    // The flag is raised under the same lock as the check, so every action queued
                    // after this one waits until migrateServer runs.
                    if(isMigrateAction){
                        activateMigrate();
                    }
                }

                try {
                    // The request runs outside the monitor, so migrateServer can run while it is
                    // in flight.
                    actionResult = doRequest(action);
                } catch (Throwable e) {
                    if(isMigrateAction && (!isMigrationActivated || !actionResult.isOk())){
                        // Check result
                        deactivateMigrate();
                    }
                    throw e;
                }

                // A null or failed migrate result lowers the flag at once so later actions are not
                // blocked; on success it stays raised until migrateServer.
                if(isMigrateAction && (actionResult == null || !actionResult.isOk())){
                    // Check result
                    deactivateMigrate();
                }

                logDebug("execute.call() before doRequest()");
                return actionResult;

            }
        });
    }

    /**
     * Shares the action executor, so a recover request waits behind any queued or gated actions.
     */
    public Future<DispatchResult> executeRecover(final Action action) {
        return actionExecutor.submit(new Callable<DispatchResult>() {
            @Override
            public DispatchResult call() throws Exception {
                return reconnect(action);
            }
        });
    }

    @Override
    public void lineReaderDropped() {
        // Ignored
    }

    private synchronized void deactivateMigrate() {
        logDebug("deactivateMigrate() called!");
        this.migrating = false;
    }

    private synchronized void activateMigrate() {
        logDebug("activateMigrate() called!");
        this.migrating = true;
    }

    @Override
    public void endExecuting() {
        // shutdownNow interrupts the running task; an action blocked in the migrate wait then ends
        // with InterruptedException.
        actionExecutor.shutdownNow();
    }

    public void cancelReconnect(){
        // Observed by the reconnect loop at its next pass; an attempt already in progress finishes
        // first.
        reconnectCanceled = true;
    }

    /**
     * Send a session recover command to the web server for a specific session.
     *
     * @return Result of the attempted reconnect. null if the action is not a recover action or the request failed.
     */
    @Override
    public DispatchResult reconnect(Action recoverAction) {
        logDebug("Sending recover action --> " + recoverAction);
        // Any action not named "recover" is never sent, and IO or protocol failures yield null,
        // which the reconnect loop treats as a retryable failure.
        if(recoverAction != null && "recover".equals(recoverAction.getName())){
            try {
                return doRequest(recoverAction);
            } catch (IOException e) {
                //Ignore
            } catch (ProtocolException e) {
                //Ignore
            }
        }
        return null;
    }

    /**
     * Signed in means a recover callback exists with a non-null, non-empty hash.
     */
    protected boolean isEASignedIn() {
        RecoverCallback rc = eventHandler.getRecoverCallback();
        return !(rc == null || rc.getHash() == null || "".equals(rc.getHash()));
    }

    /**
     * Recover, check and handshake actions never count as recoverable, and nothing counts as
     * recoverable unless the user is signed in.
     */
    protected boolean isRecoverable(Action action) {
        return !(action instanceof RecoverAction || action instanceof CheckAction || action instanceof HandshakeAction)
                && isEASignedIn();
    }

    protected DispatchResult doRecover(RecoverCallback rc)
            throws IOException, IllegalArgumentException {
        // The reconnect loop catches this exception to stop retrying, since no attempt can succeed
        // without a callback.
        if (rc == null) {
            throw new IllegalArgumentException("RecoverCallback cannot be null");
        }

        // session doesn't exist, we need to recover the user's session
        doHandshake(true);

        String password = eventHandler.getCallbackParameter("key");
        final String encoding;

        // The "key" callback parameter is encrypted with the callback's password; a null result
        // aborts this attempt with IOException, which the loop logs before it retries.
        password = Security.encrypt(password, rc.getPassword());

        if (password != null) {
            encoding = "rsa";
        } else {
            // the password is only ever sent encrypted
            throw new IOException("Unable to encrypt the password for the recover request");
        }

        // remoteLastLineTime is sent as a decimal string.
        Action recoverAction =
                new RecoverAction(rc.getHash(), rc.getUser(), password, encoding, rc.getNetwork(),
                    Long.toString(remoteLastLineTime));

        return reconnect(recoverAction);
    }



    protected synchronized boolean reconnect() {
        return reconnect(false, false);
    }


    /**
     * oneshot forces canReconnect on and allows exactly one attempt. For example, with oneshot
     * true and a null recover result, the loop closes the connection, breaks, sends
     * DISCONNECTED(true) and returns false.
     */
    protected synchronized boolean reconnect(boolean oneshot, final boolean reconnectViaLoadBalance) {

        logDebug("reconnecting... canReconnect? " + canReconnect + "    oneshot? " + oneshot);

        if(oneshot){
            canReconnect = true;
        }

        if (!canReconnect) {
            return false;
        }

        reconnectCanceled = false;
        reconnecting = true;
        boolean recoverMigrated = false;

        // Listeners see CONNECTING once per call, not once per attempt.
        eventHandler.handleEvent(new ReconnectEvent(ConnectionStatus.CONNECTING));

        try {
            while (!reconnectCanceled) {
                try {
                    logDebug("Attempting to reconnect...");
                    // Each attempt starts by closing whatever the previous attempt left open.
                    doCloseConnection(reconnecting, false);

                    // After a migrate hint, the next pass skips the load balancer and opens the
                    // server address the reply named.
                    if (reconnectViaLoadBalance && !recoverMigrated) {
                        logDebug("reconnecting on the Load Balancer");
                        doOpenConnection(ralneRexClientParams.getParameterValue("ralnerex.server.socketUrl"),
                                ralneRexClientParams.getParameterValue("ralnerex.server.port"), true);
                        DispatchResult checkResult = doCheck(ralneRexClientParams);
                        doLoadBalance(ralneRexClientParams, checkResult, false);
                    } else {
                        doOpenConnection(serverUrl, serverPort, false);
                    }

                    RecoverCallback rc = eventHandler.getRecoverCallback();

                    DispatchResult recoverResult;
                    try{
                        recoverResult = doRecover(rc);
                    } catch (IllegalArgumentException iae) {
                        // Only a null recover callback gets here; the loop ends with
                        // DISCONNECTED(true).
                        break;
                    }

                    if (recoverResult != null) {
                        if(recoverResult.isOk()){
                            logDebug("Recovered SUCCESSFULLY");
                            eventHandler.handleEvent(new ReconnectEvent(ConnectionStatus.CONNECTED));
                            return true;
                        }

                        boolean recoverFailed = true;

                        Hashtable<String, String> parameters = recoverResult.getParameters();

                        recoverMigrated = false;
                        // For example, a reply with e_recoverable "1", an e_hash equal to the
                        // callback hash, and both e_server and e_port set replaces serverUrl and
                        // serverPort. The loop then retries there after one second; a one-shot
                        // call breaks instead and returns false.
                        if ("1".equals(parameters.get("e_recoverable"))) {
                            if (rc.getHash().equals(parameters.get("e_hash"))) {
                                String newServerURL = parameters.get("e_server");
                                String newServerPort = parameters.get("e_port");

                                if(newServerURL != null && newServerPort != null){
                                    logDebug("e_recoverable == 1 with:" + newServerURL + ":" + newServerPort);

                                    serverUrl = newServerURL;
                                    serverPort = newServerPort;
                                    recoverMigrated = true;
                                    recoverFailed = false;
                                    logDebug("Migrating the recover to:" + serverUrl + ":" + serverPort);
                                }
                            }
                        }

                        // The server rejected the session and gave no usable new address, so this
                        // reports DISCONNECTED(false) and stops without retrying.
                        if (recoverFailed) {
                            logDebug("Recovered FAILED:: session timed out");
                            eventHandler.handleEvent(new ReconnectEvent(ConnectionStatus.DISCONNECTED, false));
                            return false;
                        }

                    } else {
                        // No reply from the recover request counts as transient: close the
                        // connection and retry.
                        logDebug("Recovered FAILED");
                        doCloseConnection(reconnecting, false);
                    }
                } catch (Exception ex) {
                    // Any other failure, such as a refused connection or a failed encryption, is
                    // logged and retried.
                    logException("reconnect exception...." + ex.getMessage(), ex);
                }

                if (oneshot) {
                    break;
                }

                logDebug("waiting 1 second...");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // The interrupt status is restored so the caller can still see it; the loop
                    // stops.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } finally {
            reconnecting = false;
            logDebug("reconnect() ended");
        }

        // Reached on cancel, interrupt, a one-shot attempt, or a null callback; the true flag
        // separates these from the session loss reported above.
        eventHandler.handleEvent(new ReconnectEvent(ConnectionStatus.DISCONNECTED, true));
        return false;
    }

    @Override
    public void disconnect() throws IOException, ProtocolException {
        // Cancel any reconnect attempts
        reconnectCanceled = true;
        // The cancel flag is set before the base disconnect, so a running reconnect loop stops at
        // its next check.
        super.disconnect();
    }

    /**
     * Reconnects directly to the new URL on the current port. It then lowers the migrating flag
     * and wakes any action blocked in execute, whether or not the URL changed.
     */
    public synchronized void migrateServer(String newServerURL){

        logDebug("migrateServer() called with: " + newServerURL);

        if(!this.serverUrl.equals(newServerURL)){

            this.serverUrl = newServerURL;

            reconnect();

        } else {
            logDebug("MIGRATE IGNORED!");
        }


        migrating = false;
        // Wakes every thread waiting on this monitor; the waiters recheck migrating before they go
        // on.
        AndroidBaseCommunicator.this.notifyAll();
        logDebug("migrateServer() end");

    }

}
