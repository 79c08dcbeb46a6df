package com.ralnerex.sdk;

import java.io.IOException;

/**
 * Provides API for RalneRexClient operations.
 *
 */
public interface RalneRexClient {
    /**
     * Compresses streams. May be called immediately after successful logon.
     */
    void compressStreams();

    /**
     * Connects communicator.
     *
     * @throws ProtocolException if the protocol is not supported
     * @throws IOException if an I/O error occurs
     */
    void connect() throws ProtocolException, IOException;

    /**
     * Closes all open IO sockets. If not already cancelled, the monitor task
     * will fire an IOException resulting in the onClientDisconnected and onClientLost
     * callbacks being called.
     *
     * @throws IOException if an I/O error occurs
     */
    void disconnect() throws IOException;

    /**
     * Dispatches action asynchronously. Callbacks provide name of action.
     *
     * @param action the action to dispatch
     *
     * @return a future to check status of the action
     */
    DispatchResultFuture dispatchAction(Action action);

    /**
     * Dispatches recover action asynchronously.
     *
     * @param recoverAction the recover action to dispatch
     *
     * @return a future to check status of the action
     */
    DispatchResultFuture dispatchRecover(Action recoverAction);

    /**
     * Returns action factory.
     *
     * @return action factory.
     */
    ActionFactory getActionFactory();

    /**
     * Returns connection id.
     *
     * @return connection id.
     */
    ConnectionId getConnectionId();

    /**
     * Returns connection status.
     *
     * @return connection status
     */
    ConnectionStatus getConnectionStatus();

    /**
     * Initializes RalneRex client.
     *
     * @param clientParams extra client parameters identifying a client
     *
     * @throws RalneRexClientException if initialization fails
     */
    void init(RalneRexClientParams clientParams) throws RalneRexClientException;

    /**
     * Sets event handler.
     *
     * @param eventHandler the event handler
     */
    void setEventHandler(ClientEventHandler eventHandler);

    /**
     * Starts server migration. Migration will start after the end of the current minute plus a random amount
     * of time between 0 and the seconds passed as migration timeout parameter.
     */
    void startServerMigration();
}
