package com.ralnerex.sdk.android.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.ServiceException;
import com.ralnerex.sdk.events.MessageEvent;
import com.ralnerex.sdk.model.ResultImpl;
import com.ralnerex.sdk.model.ServerAddress;
import com.ralnerex.sdk.connection.BaseConnection;
import com.ralnerex.sdk.connection.LineReader;
import com.ralnerex.sdk.b.request.HandshakeRequest;

/**
 * Communicator that talks to the server over a plain socket.
 */
public final class SocketConnection extends BaseCommunicator {

    protected LineReader reader;
    /**
     * Read and written only under lock, because ping and compression requests use it from other
     * threads.
     */
    private OutputStream outputStream;

    /**
     * Socket to use for communication.
     */
    private Socket socket;

    /**
     * Guards access to the output stream.
     */
    private final byte[] lock = new byte[0];

    /**
     * Timer which schedules periodic ping actions.
     */
    private Timer pingTimer;

    /**
     * Time at which the last request was written to the socket.
     */
    long lastActivityTime;

    /**
     * True when a compressed stream was requested in the handshake.
     */
    volatile boolean compressed;

    /**
     * Creates a communicator using the settings of the given connection.
     */
    public SocketConnection(final BaseConnection baseConnection) {
        this(baseConnection.getEventHandler());
        server = baseConnection.getServer();
        port = baseConnection.getPort();
        pushTimeout = baseConnection.getPushTimeout();
    }

    /**
     * Constructor, passes the core instance.
     *
     * @param core core instance
     */
    public SocketConnection(final Client core) {
        super(core);
    }

    final void setOutputStream(final OutputStream outputStream) {
        synchronized (lock) {
            this.outputStream = outputStream;
        }
    }

    final OutputStream getOutputStream() {
        synchronized (lock) {
            return this.outputStream;
        }
    }

    /**
     * Reconnects when called from the LineReader thread or when there is no reader.
     *
     * @return true if the connection could be established, false otherwise.
     */
    private synchronized boolean reconnectFromLineReader() {
        final String currentThreadName = Thread.currentThread().getName();
        log("reconnectFromLineReader() called from thread: " + currentThreadName);
        boolean result = false;

        // Only the reader's own thread, or any thread when there is no reader, actually
        // reconnects. This keeps a drop seen by several threads from causing several reconnects.
        if (reader == null || currentThreadName.equals(reader.getThreadName())) {
            log("reconnect request ACCEPTED!");
            //the request was made by the LineReader or the reader is non-existent
            result = reconnectNow();
        } else {
            // From another thread, success is reported only when the state is already CONNECTED;
            // otherwise the result stays false.
            if (status == ConnectionState.CONNECTED) {
                //Another thread requested reconnect, check if previous attempt was successful.
                result = true;
                log("reconnect request IGNORED!");
            }
        }

        log("reconnect status --> " + result);

        return result;
    }

    final void testReconnectState() {
        log("PING :: EXECUTED");
        // Cleared again in the finally block of sendRequest once this ping request finishes.
        submitAction(pingAction);
        pingPending = true;
    }

    /**
     * True while a ping request is outstanding.
     */
    private volatile boolean pingPending;

    @Override
    public final void onConnectionClosed() {
        log("lineReaderDropped");

        if (!reconnecting) {
            try {
                // Waits 10 seconds before reconnecting. An interrupt only shortens the wait, and
                // the reconnect still runs.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
            }

            if (!reconnectFromLineReader()) {
                log("lineReaderDropped failed to reconnect");
                // A failed reconnect here ends in DISCONNECTED without another attempt.
                disconnect(false, false);
            }
        }
    }

    @Override
    protected final void changeStatus(final ConnectionState newState, final boolean sleep) {
        super.changeStatus(newState, sleep);
        //check for Timer not stopped and start new Timer is CONNECTED
        if (newState == ConnectionState.CONNECTED) {
            // Cancelling the previous timer keeps repeated CONNECTED transitions from leaving two
            // ping schedules running.
            if (pingTimer != null) {
                pingTimer.cancel();
            }
            pingTimer = new Timer();
            final PingTask pingTask = new PingTask(this);
            log("PING SCHEDULED");
            // The first check runs after 60 s and then every 60 s; PingTask pings only when the
            // connection has been idle.
            pingTimer.schedule(pingTask, 60000L, 60000L);
        }
    }

    @Override
    protected final void onMessage(final LoginInfo loginInfo) {

        // At most one ping is outstanding at a time, and login statuses CODE_21 and CODE_38 never
        // trigger one.
        if (!pingPending) {
            if (!(ErrorCode.CODE_21.equals(loginInfo.getStatus()) || ErrorCode.CODE_38.equals(loginInfo.getStatus()))) {
                testReconnectState();
            }
        }
    }

    /**
     * <p>Tries to create the socket (connecting using socketURL:serverPort).</p>
     * When successfully a LineReader is instantiated to read all incoming lines and the <br>
     * changeStatus(ConnectionState.CONNECTED) is called (if not migration attempt).<br>
     * On failure the connection is closed, which changes the status to CONNECTING or DISCONNECTED.
     */
    @Override
    protected final void openSocket(final String socketURL, final String serverPort, final boolean isMigrate) throws IOException {

        canReconnect = true;

        log("SocketCommunicator ::: doOpenConnection called");
        log("Connecting to: " + socketURL + ":" + serverPort);
        try {
            // A missing port defaults to 110. A non-numeric port ends in an
            // IllegalArgumentException after disconnecting.
            final int iServerPort = serverPort != null ? Integer.parseInt(serverPort) : 110;

            socket = new Socket(socketURL, iServerPort);

            // The output stream is published before the reader starts, so a handler run by the
            // reader can already write.
            setOutputStream(socket.getOutputStream());
            final InputStream inputStream = socket.getInputStream();
            reader = new LineReader(inputStream, this, null);
            reader.start(true);

            // During migration the status is not set to CONNECTED here.
            if (!isMigrate) {
                changeStatus(ConnectionState.CONNECTED, isMigrate);
            }
        } catch (final IOException ioe) {
            // Disconnects before rethrowing: the status becomes CONNECTING while reconnecting,
            // otherwise DISCONNECTED.
            disconnect(reconnecting, false); //status: DISCONNECTED/CONNECTING
            throw ioe;
        } catch (final NumberFormatException nfe) {
            disconnect(reconnecting, false); //status: DISCONNECTED/CONNECTING
            throw new IllegalArgumentException(
                    "Illegal arguments - socketURL:" + socketURL + " , serverPort:" + serverPort, nfe);
        }
    }

    @Override
    protected final void initSession(final boolean reconnect) {

        final Client core = this.eventHandler;
        //perform the handshake
        final Attributes handshakeRequest = new HandshakeRequest("2.17", null, !reconnect);
        // -1 means no push timeout is sent.
        if (pushTimeout != -1) {
            handshakeRequest.setAttribute("e_pushtimeout", String.valueOf(pushTimeout));
        }

        //Add capabilities
        String cap= this.eventHandler.getProperty("e_capabilities");
        if (cap != null) {
            handshakeRequest.setAttribute("e_capabilities", cap);
        }
        //Add compress
        compressed = "true".equals(this.eventHandler.getProperty("compressed_stream"));
        if (compressed) {
            handshakeRequest.setAttribute("e_compress", "true");
        }

        // send handshake to server and process response 
        final Response handshakeResponse = sendRequest(handshakeRequest);
        if (handshakeResponse != null && handshakeResponse.isSuccess()) {
            final String key = (String) handshakeResponse.getProperties().get("e_key");
            if (key != null && key.length() > 0) {
                // Only a non-empty e_key from a successful handshake is dispatched.
                core.dispatch(new MessageEvent(key));
            }
        }
    }

    /**
     * Do a socket disconnection releasing IO resources used.
     *
     * @param isMigrate   true to change the status to CONNECTING afterwards, false for DISCONNECTED
     * @param isNoRespose passed on to the status change
     */
    @Override
    protected final void disconnect(final boolean isMigrate, final boolean isNoRespose) {
        log("SocketCommunicator ::: doCloseConnection called");
        canReconnect = isMigrate;

        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer = null;
        }

        try {
            if (reader != null) {
                reader.stop();
            }

            if (socket != null) {
                socket.close();
            }

            OutputStream os = getOutputStream();
            if (os != null) {
                os.close();
            }

        } catch (final Exception e) {
            log("Exception on closing connection: " + e.getMessage());
        }
        finally {
            // Runs even when a close throws, so the fields are always cleared and the status
            // always changes.
            compressed = false;
            reader = null;
            socket = null;
            setOutputStream(null);
            if (isMigrate) {
                changeStatus(ConnectionState.CONNECTING, isNoRespose);
            } else {
                changeStatus(ConnectionState.DISCONNECTED, isNoRespose);
            }
        }
    }

    @Override
    protected final Hashtable exchange(final Attributes request) throws IOException {
        Hashtable result = null;

        final ResponseWaiter responseWaiter = new ResponseWaiter(request, this);
        // The handler is installed before writing, so a fast reply cannot arrive with no handler
        // set.
        reader.setResultHandler(responseWaiter);

        boolean success = false;
        try {
            // Writes only while CONNECTING or CONNECTED; otherwise the method returns null without
            // waiting.
            if (status.equals(ConnectionState.CONNECTING) || status.equals(ConnectionState.CONNECTED)) {
                OutputStream os = getOutputStream();
                for (Enumeration e = request.getAttributeNames(); e.hasMoreElements(); ) {
                    final String key = (String) e.nextElement();
                    // Wire format is key=value pairs ended by ";", with a newline closing the
                    // request. For example {a:"x y"} is sent as "a=x+y;\n". Keys are not encoded.
                    os.write((key + "="
                            + URLEncoder.encode(request.getAttribute(key), "UTF-8") + ";").getBytes());
                }
                os.write("\n".getBytes());
                os.flush();
                success = true;
            }
        } catch (Exception e) {
            log("sendRequest exception --> " + e);
        }

        if (success) {
            // PingTask compares against this time to decide whether the connection is idle.
            lastActivityTime = System.currentTimeMillis();

            //wait until a response is given
            result = responseWaiter.awaitResponse();

            // Each wait lasts up to 20 s. It is repeated while the reader has seen data within the
            // last 5 s, so a slow but active stream extends the total wait.
            while (result == null) {
                // keep waiting while the reader has seen activity within the last 5 seconds
                final LineReader current = reader;
                if (current != null && !Thread.currentThread().isInterrupted()
                        && System.currentTimeMillis() - current.getLastActivity() < 5000) {
                    result = responseWaiter.awaitResponse();
                } else {
                    log("result == null BREAK for action --> " + request);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Dispatch a given action and fill the action container with the result.
     *
     * @param request request to be dispatched
     * @return the parsed response as an immutable {@link com.ralnerex.sdk.Response}
     * @throws ServiceException if something went wrong.
     */
    @Override
    public final synchronized Response sendRequest(final Attributes request) {
        Response response = null;

        if (request == null) {
            throw new ServiceException("action cannot be null");
        }

        log("doRequest via socket --> " + request);

        // Up to three exchanges per call, with a reconnect after each recoverable failure.
        int attempt = 1; //try at most three times
        final int maxAttempt = 3;
        boolean successfulRequest = false;

        try {
            // With no reader the loop is skipped and the ServiceException below is thrown.
            while (reader != null) {

                // do send action on socket and return the server response
                Hashtable result = null;
                try {
                    result = exchange(request);
                } catch (IOException e) {
                    onError("doRequest:: Exception in dispatch request", e);
                }

                if (result != null) {
                    try {
                        // A response that fails to parse leaves response null and counts as no
                        // response.
                        response = new ResultImpl(result, request);
                    } catch (IllegalArgumentException e) {
                        // Invalid response received, indicated during the parsing process by this exception
                    }
                }
                
                // For an empty request, a failed response is treated as no response.
                if (request.isEmpty()) {
                    // a failed response to such a request is discarded
                    if (response != null && !response.isSuccess()) {
                        response = null;
                    }
                }

                if (response == null) {
                    // we did not get a response for this request --> try recover
                    if (canRecover(request)) {
                        if (!reconnectNow()) {
                            disconnect(false, false); //status: DISCONNECTED
                            throw new ServiceException("Reconnection attempt canceled");
                        }
                    } else {
                        // For a non-recoverable request: disconnect unless already DISCONNECTED,
                        // then throw.
                        if (this.status != ConnectionState.DISCONNECTED) {
                            disconnect(reconnecting, false); //status: DISCONNECTED/CONNECTING
                        }
                        throw new ServiceException("Recover attempt failed.");
                    }
                } else {
                    successfulRequest = true;
                }

                // attempt is incremented after the comparison. If attempts 1 and 2 fail, the
                // request is retried; if attempt 3 fails, null is returned.
                if (successfulRequest || attempt++ >= maxAttempt) {
                    return response;
                }

                // next attempt...
            }

            throw new ServiceException("socketInputReader cannot be null, for sending the Action: " + request);
        } finally {
            final LineReader current = reader;
            if (current != null) {
                // Removed whatever the outcome, so later lines are not delivered to this waiter.
                current.setResultHandler(null);
            }
            // Identity comparison: only the ping request instance clears pingPending.
            if (pingAction == request) {
                pingPending = false;
            }
        }
    }


    @Override
    public final ConnectionId getConnectionId() {
        return new ServerAddress(port,  server, ConnectionId.ConnectionType.SOCKET, version);
    }
}
