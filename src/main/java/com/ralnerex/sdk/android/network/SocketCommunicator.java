/*
 * Sends protocol actions to a server over a plain TCP socket and waits on a latch for each reply.
 * An action goes out as a single line of name=value pairs; a LineReader on the socket's input
 * hands the parsed reply to the WaitHandler registered for that request. After a handshake that
 * asks for compression, the reply switches the reader to compressed input and wraps the output in
 * a zlib stream. A Timer started on each CONNECTED status, together with incoming messages, drives
 * keep-alive pings. Failed requests and dropped readers lead either to a reconnect or to closing
 * the connection.
 */
package com.ralnerex.sdk.android.network;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ClientEventHandler;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionStatus;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.WebMessageType;
import com.ralnerex.sdk.core.ActionImpl;
import com.ralnerex.sdk.core.ConnectionIdImpl;
import com.ralnerex.sdk.core.DispatchResultImpl;
import com.ralnerex.sdk.core.network.BaseCommunicator;
import com.ralnerex.sdk.core.network.LineReader;
import com.ralnerex.sdk.core.network.ResultHandler;
import com.ralnerex.sdk.core.network.actions.HandshakeAction;
import com.ralnerex.sdk.events.EncryptionKeyEvent;
import com.jcraft.jzlib.ZOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * doRequest and reconnectFromLineReader are synchronized on this instance, so a reconnect asked
 * for by the reader thread waits for any request in progress to finish.
 */
public class SocketCommunicator extends AndroidBaseCommunicator {

    /**
     * Used as both the first delay and the period of the ping timer.
     */
    private static final long PING_INTERVAL = 60 * 1000L; // 1 minute
    private static final int RECONNECT_WAIT_TIME = 10 * 1000; // 10 seconds
    /**
     * Guards socketOutputStream, which enableCompression can replace from the thread that delivers
     * a reply while other threads read it.
     */
    private final byte[] LOCK = new byte[0];
    private Socket socketConnection;
    private OutputStream socketOutputStream;
    /**
     * Set only when a request is actually written; the ping task compares against it to skip pings
     * while other traffic flows.
     */
    private long lastSentActionTime;
    private Timer pingTimer;
    /**
     * True from the moment a ping is handed to execute until doRequest finishes with the ping
     * action; while true, incoming messages trigger no further pings.
     */
    private volatile boolean pingScheduled;
    /**
     * A single shared instance, so doRequest can recognise a ping by reference equality in its
     * finally block.
     */
    private final Action pingAction = new ActionImpl("ping", null);
    protected LineReader socketInputReader;
    /**
     * Read by WaitHandler when the handshake reply arrives, so it must be set before the handshake
     * request is sent.
     */
    private volatile boolean compressedStreamEnabled;


    public SocketCommunicator(final ClientEventHandler eventHandler) {
        super(eventHandler);
    }

    /**
     * Copies only the URL, port and push timeout; no socket is opened here.
     */
    public SocketCommunicator(final BaseCommunicator baseCommunicator) {
        this(baseCommunicator.getEventHandler());

        this.serverUrl = baseCommunicator.getServerUrl();
        this.serverPort = baseCommunicator.getServerPort();
        this.pushTimeout = baseCommunicator.getPushTimeout();
    }

    @Override
    public ConnectionId getConnectionId() {
        // Builds a new id object on every call from the current URL and port.
        return new ConnectionIdImpl(serverPort, serverUrl, ConnectionId.ConnectionType.SOCKET);
    }

    /**
     * @return the socketOutputStream
     */
    protected OutputStream getSocketOutputStream() {
        synchronized (LOCK) {
            return socketOutputStream;
        }
    }

    /**
     * @param socketOutputStream
     *            the socketOutputStream to set
     */
    protected void setSocketOutputStream(final OutputStream socketOutputStream) {
        synchronized (LOCK) {
            this.socketOutputStream = socketOutputStream;
        }
    }

    @Override
    protected void doHandshake(final boolean ignoreKey) throws IOException {
        Action handshakeAction = eventHandler.getHandshakeAction();
        if (handshakeAction == null) {
            // Used when the event handler supplies no handshake action; the third argument is the
            // negation of ignoreKey.
            handshakeAction = new HandshakeAction("2.17", null, !ignoreKey);
        }

        // A push timeout of -1 means the parameter is left out.
        if (pushTimeout != -1) {
            handshakeAction.setParameter("e_pushtimeout", String.valueOf(pushTimeout));
        }

        final String capabilities = eventHandler.getCallbackParameter("e_capabilities");
        if (capabilities != null) {
            handshakeAction.setParameter("e_capabilities", capabilities);
        }

        // Recomputed on every handshake, so a handshake without the callback parameter turns the
        // flag off again.
        compressedStreamEnabled = "true".equals(eventHandler.getCallbackParameter("compressed_stream"));
        if (isCompressedStreamEnabled()) {
            handshakeAction.setParameter("e_compress", "true");
        }

        // A failed or non-OK result is not reported here; only an OK result with a non-empty e_key
        // raises an EncryptionKeyEvent.
        final DispatchResult result = doRequest(handshakeAction);
        if ((result != null) && result.isOk()) {
            final String key = (String) result.getParameters().get("e_key");
            if ((key != null) && (key.length() > 0)) {
                // notify event net
                eventHandler.handleEvent(new EncryptionKeyEvent(key));
            }
        }
    }

    private boolean isCompressedStreamEnabled() {
        return compressedStreamEnabled;
    }

    /**
     * Registers a fresh WaitHandler on the reader, writes the action, then waits for the reply. A
     * missing, unparsable or (for KO-recoverable actions) non-OK reply counts as a failure: a
     * recoverable action triggers reconnect() and a recursive call, otherwise the connection is
     * closed and a ProtocolException is thrown.
     */
    @Override
    public synchronized DispatchResult doRequest(final Action action) throws IOException, ProtocolException {
        if (action == null) {
            throw new ProtocolException("action cannot be null");
        }

        logDebug("doRequest via socket --> " + action);

        try {
            if (socketInputReader == null) {
                throw new ProtocolException("socketInputReader cannot be null, for sending the Action: " + action);
            }

            DispatchResult actionResult = null;

            // used for passing the result from the lineReader to the waiting thread
            final WaitHandler handler = new WaitHandler(action, this);
            // The handler has to be in place before the write, or a fast reply could reach the
            // reader with nobody to receive it.
            socketInputReader.setResultHandler(handler);

            boolean requestSent = false;
            try {
                // Write errors are only logged; requestSent stays false and the request falls
                // through to the recovery path below.
                requestSent = sendRequest(action);
            } catch (final Exception ex) {
                logDebug("sendRequest exception --> " + ex);
            }

            Hashtable genericResultAttributes = null;

            if (requestSent) {
                lastSentActionTime = System.currentTimeMillis();

                // waiting for the result
                genericResultAttributes = handler.getResult();

                // Each getResult call blocks up to 20 seconds. Waiting goes on only while the
                // reader exists, the thread is not interrupted and the reader saw a line within
                // the last 5 seconds; for example, a reader whose last line is 6 seconds old ends
                // the wait.
                while (genericResultAttributes == null) {
                    // may be the lineReader has been dropped

                    final LineReader reader = socketInputReader;
                    // The reader is copied to a local because doCloseConnection can null the field
                    // from another thread.
                    if ((reader == null) || Thread.currentThread().isInterrupted()
                            || ((System.currentTimeMillis() - reader.getLastLineTime()) >= 5000)) { // no
                                                                                                               // data
                                                                                                               // received
                                                                                                               // for
                                                                                                               // 5
                                                                                                               // sec
                        // seems that the lineReader has been dropped
                        logDebug("result == null BREAK for action --> " + action);
                        break;
                    }

                    genericResultAttributes = handler.getResult();
                }
            }

            if (genericResultAttributes != null) {
                try {
                    // A reply that DispatchResultImpl rejects with IllegalArgumentException is
                    // treated like no reply at all.
                    actionResult = new DispatchResultImpl(genericResultAttributes, action);
                } catch (final IllegalArgumentException e) {
                    // no good
                }
            }

            // For these actions a KO answer is handled as a failed request, so it can be retried
            // after a reconnect.
            if (action.isKORecoverable() && (actionResult != null) && !actionResult.isOk()) {
                actionResult = null;
            }

            if (actionResult == null) {
                if (isRecoverable(action)) {
                    // one retry
                    if (reconnect()) {
                        // retrying
                        actionResult = doRequest(action);
                    } else {
                        doCloseConnection(false, false);
                        throw new ProtocolException("Reconnection attempt canceled");
                    }
                } else {
                    // Only closes if not already disconnected; the close keeps the inherited
                    // reconnecting flag as its reconnect argument.
                    if (connectionStatus != ConnectionStatus.DISCONNECTED) {
                        doCloseConnection(reconnecting, false);
                    }
                    throw new ProtocolException("Recover attempt failed.");
                }
            }
            return actionResult;
        } finally {
            // Detaching the handler stops later lines from reaching a handler whose request is
            // already finished.
            final LineReader currentReader = socketInputReader;
            if (currentReader != null) {
                currentReader.setResultHandler(null);
            }
            // we'll try again in some time
            if (pingAction == action) {
                pingScheduled = false;
            }
        }
    }

    /**
     * Called when the reader stops; it sleeps for RECONNECT_WAIT_TIME before trying to reconnect.
     * An interrupt only cuts the sleep short, and the interrupt status is not restored.
     */
    @Override
    public void lineReaderDropped() {
        logDebug("lineReaderDropped");
        // wait for a while
        try {
            Thread.sleep(RECONNECT_WAIT_TIME);
        } catch (final InterruptedException ignored) {
            // nothing to do
        }
        // On failure the connection is closed with reconnect set to false, which ends in
        // DISCONNECTED status.
        if (!reconnectFromLineReader()) {
            logDebug("lineReaderDropped failed to reconnect");
            // looks like the network is down
            // the user is disconnected
            doCloseConnection(false, false);
        }
    }

    /**
     * reconnects commuicator if not already being reconnected
     * 
     * @return status of connection
     */
    private synchronized boolean reconnectFromLineReader() {
        // possible cases
        // 1) reading thread
        // 1.1) socketConnection == null - the communicator is being closed
        // 1.2.1) previously reconnected - doesn't connect, don't need to
        // 1.2.2) previously failed to reconnect - try to reconnect
        // 2) not reading thread - shouldn't go there

        final String currentThreadName = Thread.currentThread().getName();
        logDebug("reconnectFromLineReader() called from thread: " + currentThreadName);

        // in case if we had to reconnect we ignore all reconnect events from lineReader and return ok to it

        // if we are waiting from command response and the lineReader dropped - we need to reconnect
        // when we are re-dispatching the command the status is already CONNECTED
        // and we don't need to reconnect but return we were re-connected

        boolean result = false;

        // Only the current reader's own thread, or any thread when no reader exists, may trigger a
        // reconnect; the match is done by thread name.
        if ((socketInputReader == null) || Thread.currentThread().getName().equals(socketInputReader.getName())) {
            logDebug("reconnect request ACCEPTED!");
            result = reconnect();
        } else {
            // A call from any other thread does not reconnect. It reports success only if the
            // status is already CONNECTED, for example after a request retry reconnected first.
            if (connectionStatus == ConnectionStatus.CONNECTED) {
                result = true;
                logDebug("reconnect request IGNORED!");
            }
        }

        logDebug("reconnect status --> " + result);

        return result;
    }

    @Override
    protected void doCloseConnection(final boolean reconnect, final boolean loadBalancing) {
        logDebug("SocketCommunicator ::: doCloseConnection called");
        // Recorded before any cleanup, so the flag is set even if closing a stream throws.
        canReconnect = reconnect;
        // Cancelling the timer stops pings on a closed socket; changeConnectionStatus starts a new
        // one on the next CONNECTED.
        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        try {
            if (socketInputReader != null) {
                socketInputReader.stop();
            }
            if (socketConnection != null) {
                socketConnection.close();
            }
            final OutputStream stream = getSocketOutputStream();
            if (stream != null) {
                stream.close();
            }
        } catch (final Exception e) {
            this.logDebug("Exception on closing connection: " + e.getMessage());
        } finally {
            // The reset runs in finally, so the fields are nulled even when a close throws. The
            // status goes to CONNECTING when a reconnect is intended, and to DISCONNECTED
            // otherwise.
            compressedStreamEnabled = false;
            socketInputReader = null;
            socketConnection = null;
            setSocketOutputStream(null);
            if (reconnect) {
                changeConnectionStatus(ConnectionStatus.CONNECTING, loadBalancing);
            }
            else {
                changeConnectionStatus(ConnectionStatus.DISCONNECTED, loadBalancing);
            }
        }
    }

    @Override
    protected void doOpenConnection(final String socketURL, final String serverPort, final boolean loadBalancing) throws IOException {
        canReconnect = true;
        logDebug("SocketCommunicator ::: doOpenConnection called");
        logDebug("Connecting to: " + socketURL + ":" + serverPort);

        try {
            // Port 110 is used when serverPort is null; a non-numeric port raises
            // NumberFormatException, which is caught below.
            socketConnection = new Socket(socketURL, serverPort != null ? Integer.parseInt(serverPort) : 110);
            setSocketOutputStream(socketConnection.getOutputStream());
            socketInputReader = new LineReader(socketConnection.getInputStream(), this, null);
            socketInputReader.startRead(true);

            // In load-balancing mode the status is left unchanged here, so no ping timer is
            // started by this call.
            if (!loadBalancing) {
                changeConnectionStatus(ConnectionStatus.CONNECTED, loadBalancing);
            }
        } catch (final IOException e) {
            // Any failure releases the partly opened resources before the error goes to the
            // caller; a bad port is rethrown as IllegalArgumentException.
            doCloseConnection(reconnecting, false);
            throw e;
        } catch (NumberFormatException e) {
            doCloseConnection(reconnecting, false);
            throw new IllegalArgumentException("Illegal arguments - socketURL:" + socketURL + " , serverPort:"
                    + serverPort, e);
        }
    }

    @Override
    protected void changeConnectionStatus(final ConnectionStatus newConnectionStatus, final boolean loadBalancing) {
        super.changeConnectionStatus(newConnectionStatus, loadBalancing);

        // Every move to CONNECTED replaces any old timer, so only one ping schedule is ever active
        // per communicator.
        if (newConnectionStatus == ConnectionStatus.CONNECTED) {
            // new connection
            if (pingTimer != null) {
                pingTimer.cancel();
            }

            pingTimer = new Timer();

            final TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    logDebug("PING :: preparing to be executed");
                    // Pings only if more than 57 seconds have passed since the last sent action:
                    // 58 seconds gives 58000 + 3000 = 61000 > 60000, so it pings, while 50 seconds
                    // gives 53000, so it does not.
                    if ((System.currentTimeMillis() - lastSentActionTime) + 3000 > PING_INTERVAL) {
                        ping();
                    }
                }
            };

            logDebug("PING SCHEDULED");
            pingTimer.schedule(timerTask, PING_INTERVAL, PING_INTERVAL);
        }
    }

    @Override
    protected void beforeHandleMessage(final WebMessage webMessage) {
        // Any incoming message other than PING or MIGRATE prompts a ping, unless one is already
        // pending.
        if (!pingScheduled) {
            if ((webMessage.getType() != WebMessageType.PING) && (webMessage.getType() != WebMessageType.MIGRATE)) {
                ping();
            }
        }
    }

    /**
     * dispatches ping action
     */
    private void ping() {
        // PING action is with no future, in case it fails just try in some time
        logDebug("PING :: EXECUTED");
        // The flag is set only after execute returns.
        execute(pingAction);
        pingScheduled = true;
    }

    private boolean sendRequest(final Action request) throws IOException {
        boolean sent = false;

        // Writes nothing in any other status and returns false, which doRequest treats as a failed
        // request.
        if (connectionStatus.equals(ConnectionStatus.CONNECTING) || connectionStatus.equals(ConnectionStatus.CONNECTED)) {
            final OutputStream out = getSocketOutputStream();
            StringBuilder outgoingString;

            final Enumeration parameterNames = request.getParameterNames();
            while (parameterNames.hasMoreElements()) {
                final String name = (String) parameterNames.nextElement();
                final String value = request.getParameterValue(name);
                outgoingString = new StringBuilder();
                // Each value is URL-encoded in UTF-8, so a pair such as a = "x y" is written as
                // "a=x+y;". The line ends with a newline after the last pair.
                outgoingString.append(name).append("=").append(URLEncoder.encode(value, "UTF-8")).append(";");
                out.write(outgoingString.toString().getBytes());
            }

            // indicate end parameters
            out.write("\n".getBytes());

            // Flushing pushes the whole line out; when the stream is the zlib wrapper, the flush
            // mode set in enableCompression makes the bytes go out at this point.
            out.flush();

            sent = true;
        }

        return sent;
    }

    /**
     * Switches the input side first, then wraps the current output stream at compression level 9
     * and installs the wrapper under the lock.
     */
    private void enableCompression() {
        socketInputReader.startCompression();
        // best compression level
        final ZOutputStream zos = new ZOutputStream(getSocketOutputStream(), 9);
        // sync flush
        zos.setFlushMode(2);
        setSocketOutputStream(zos);
    }

    /**
     * Passes one reply from the reader to the thread blocked in doRequest; a new instance is made
     * for every request.
     */
    private static final class WaitHandler implements ResultHandler {

        /**
         * A count of one releases every waiting call once a reply arrives; later getResult calls
         * then return at once.
         */
        private final CountDownLatch waitLatch = new CountDownLatch(1);

        private final Action action;
        private final SocketCommunicator socketCommunicator;

        private Hashtable result;

        public WaitHandler(final Action action, final SocketCommunicator socketCommunicator) {
            this.action = action;
            this.socketCommunicator = socketCommunicator;
        }

        public void handleResult(final Hashtable result) {
            synchronized (this) {
                this.result = result;
            }

            // Compression starts before the latch is released, so the handshake caller cannot send
            // its next request on the uncompressed stream.
            if ((action instanceof HandshakeAction) && socketCommunicator.isCompressedStreamEnabled()) {
                socketCommunicator.enableCompression();
            }

            waitLatch.countDown();
        }

        public Hashtable getResult() {
            // Returns null if no reply arrives within 20 seconds or the wait is interrupted;
            // doRequest then decides whether to keep waiting.
            try {
                // wait 20 seconds
                waitLatch.await(20, TimeUnit.SECONDS);
            } catch (final InterruptedException ignored) {
                // Restores the interrupt flag, which the loop in doRequest checks in order to stop
                // waiting.
                Thread.currentThread().interrupt();
            }

            // Shares a monitor with handleResult, so the reply set by the delivering thread is
            // seen here.
            synchronized (this) {
                return result;
            }
        }

        public Action getExecutingAction() {
            return action;
        }
    };
}
