/*
 * Sends each Action to a dispatch endpoint as a form-encoded HTTP POST and turns the response's
 * "e_" headers and body into a Hashtable that becomes a DispatchResult. doRequest is the entry
 * point. Its first OK result starts a PollingTask on the inherited actionExecutor, which
 * reschedules itself and fetches new lines through doRequest. doOpenConnection must run first to
 * build hostURL and the client. Failed results lead to a reconnect-and-retry or to a close. The
 * caller thread and the poller share pollTask and scheduledFutureTask under the instance lock.
 */
package com.ralnerex.sdk.android.network;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionFactory;
import com.ralnerex.sdk.ClientEventHandler;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionStatus;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.ProtocolException;
import com.ralnerex.sdk.WebMessage;
import com.ralnerex.sdk.core.ConnectionIdImpl;
import com.ralnerex.sdk.core.DispatchResultImpl;
import com.ralnerex.sdk.core.actions.DefaultActionFactory;
import com.ralnerex.sdk.core.network.BaseCommunicator;
import com.ralnerex.sdk.core.util.EMFUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Executes an Action via an HTTP connection and polls the server for incoming messages.
 */
public class HttpCommunicator extends AndroidBaseCommunicator {

    private URL hostURL;
    private HttpClient httpClient;
    /**
     * Handle of the next scheduled poll, kept so doCloseConnection can cancel it.
     */
    private ScheduledFuture scheduledFutureTask;
    private final Hashtable<Action,Hashtable> actionRequests = new Hashtable<Action,Hashtable>();
    /**
     * Non-null while polling is active; doCloseConnection clears it, and PollingTask then stops
     * rescheduling itself.
     */
    private Runnable pollTask;

    /**
     * The check can only follow the super call, so a null handler reaches the base constructor
     * before the IllegalArgumentException is thrown.
     */
    public HttpCommunicator(ClientEventHandler eventHandler) {
        super(eventHandler);

        if (eventHandler == null) {
            throw new IllegalArgumentException("eventHandler cannot be null");
        }
    }

    /**
     * Takes over another communicator's event handler, server URL, port and push timeout; a null
     * baseComm fails with NullPointerException before any field is set.
     */
    public HttpCommunicator(final BaseCommunicator baseComm) {
        this(baseComm.getEventHandler());
        this.serverUrl = baseComm.getServerUrl();
        this.serverPort = baseComm.getServerPort();
        this.pushTimeout = baseComm.getPushTimeout();
    }

    /**
     * Synchronized, so a caller request and a poll never run at once; the recursive retry below
     * re-enters the same lock.
     */
    public synchronized DispatchResult doRequest(final Action action) throws IOException, ProtocolException {
        if (action == null) {
            throw new ProtocolException("action cannot be null");
        }
        logDebug("doRequest via http --> " + action);

        final Hashtable result = sendRequest(action);
        DispatchResult dispatchResult = null;
        if (result != null) {
            // an unusable result is treated as no result
            try {
                // If DispatchResultImpl rejects the table, the result becomes null and takes the
                // recovery path like a missing response.
                dispatchResult = new DispatchResultImpl(result, action);
            } catch (IllegalArgumentException e) {}
        }

        logDebug("doRequest result: " + result);

        // For KO-recoverable actions while signed in, a non-OK result is discarded so it is
        // handled as a failure and can trigger reconnection.
        if (action.isKORecoverable() && isEASignedIn() && dispatchResult != null && !dispatchResult.isOk()) {
            dispatchResult = null;
        }
        if (dispatchResult != null) {
            // Only the first OK result starts polling, 2000 ms later; after that pollTask is
            // non-null and no second poller is created.
            if (dispatchResult.isOk() && pollTask == null) {
                logDebug("start polling on action: " + action.getName());
                pollTask = new PollingTask();
                scheduledFutureTask = actionExecutor.schedule(pollTask, 2000, TimeUnit.MILLISECONDS);
            }
        } else {
            // A non-recoverable failure closes the connection unless it is already disconnected,
            // then throws.
            if (!isRecoverable(action)) {
                if (connectionStatus != ConnectionStatus.DISCONNECTED) {
                    doCloseConnection(reconnecting, false);
                }
                throw new ProtocolException("Recover attempt failed.");
            } else if (!reconnect()) {
                doCloseConnection(false, false);
                throw new ProtocolException("Reconnection attempt canceled");
            } else {
                // retry the request after reconnecting
                dispatchResult = doRequest(action);
            }
        }
        return dispatchResult;
    }

    /**
     * Only the poll fields are guarded by the lock. cancel(true) may interrupt a poll that is
     * running.
     */
    protected void doCloseConnection(boolean reconnecting, boolean loadBalancing) {
        logDebug("HttpCommunicator ::: doCloseConnection called");
        canReconnect = false;
        synchronized (this) {
            pollTask = null;
            if (scheduledFutureTask != null) {
                scheduledFutureTask.cancel(true);
            }
        }
        try {
            // While reconnecting, the client is kept so doOpenConnection reuses it instead of
            // creating a new one.
            if (!reconnecting && httpClient != null) {
                httpClient.getConnectionManager().shutdown();
                httpClient = null;
            }
        } catch (Exception ex) {
            logDebug("Exception on closing connection: " + ex.getMessage());
        } finally {
            // The status change sits in finally so it happens even when shutting down the
            // connection manager throws.
            if (reconnecting) {
                changeConnectionStatus(ConnectionStatus.CONNECTING, loadBalancing);
            } else {
                changeConnectionStatus(ConnectionStatus.DISCONNECTED, loadBalancing);
            }
        }
    }

    protected void doOpenConnection(String host, String port, boolean loadBalancing) throws IOException {
        logDebug("HttpCommunicator ::: doOpenConnection called");
        canReconnect = true;
        String httpPort = "80";
        httpClient = (httpClient == null ? new DefaultHttpClient() : httpClient);
        hostURL = new URL("http://" + host + ":" + httpPort + "/dispatch");
        if (eventHandler.isLogLevelEnabled(4)) {
            eventHandler.log(4, "HttpCommunicator setup to use " + hostURL, null);
        }
        // When loadBalancing is set, the status is left unchanged here.
        if(!loadBalancing)
        changeConnectionStatus(ConnectionStatus.CONNECTED, loadBalancing);
    }

    /**
     * Send a request to the dispatch service.
     */
    private Hashtable sendRequest(Action request) throws IOException {
        // Returns null when the status is neither CONNECTING nor CONNECTED, on any exception, or
        // when nothing usable came back.
        Hashtable result = null;
        ByteArrayOutputStream baos = null;
        InputStream in = null;
        try {
            if (connectionStatus.equals(ConnectionStatus.CONNECTING)
                    || connectionStatus.equals(ConnectionStatus.CONNECTED)) {
                // hostURL is set only by doOpenConnection; if it is still null, the
                // NullPointerException is caught below and the result is null.
                HttpPost postRequest = new HttpPost(hostURL.toURI());
                ByteArrayOutputStream parametersOutputStream = new ByteArrayOutputStream();
                Enumeration e = request.getParameterNames();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();
                    String value = request.getParameterValue(key);
                    // Only values are URL-encoded (UTF-8) and each pair ends with '&'. Parameters
                    // a=1 and b="x y" give "a=1&b=x+y&" in enumeration order. A null value makes
                    // encode throw, which yields a null result.
                    parametersOutputStream.write((key + "=" + URLEncoder.encode(value, "UTF-8") + "&").getBytes());
                }
                HttpEntity httpRequestEntity = new ByteArrayEntity(parametersOutputStream.toByteArray());
                postRequest.setEntity(httpRequestEntity);
                postRequest.addHeader("Content-Type", "application/x-www-form-urlencoded");
                postRequest.addHeader("Accept-Encoding", "gzip");

                HttpResponse response = httpClient.execute(postRequest);
                result = new Hashtable();
                HeaderIterator headerIter = response.headerIterator();
                while (headerIter.hasNext()) {
                    Header header = headerIter.nextHeader();
                    // Only headers whose name starts with "e_" are kept, under their own names; a
                    // repeated header overwrites the earlier value.
                    if (header.getName() != null && header.getName().startsWith("e_")) {
                        result.put(header.getName(), header.getValue());
                    }
                }

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    String contentEncoding = null;
                    Header header = response.getEntity().getContentEncoding();
                    if (header != null){
                    contentEncoding = header.getValue(); 
                    }
                    // The body is decompressed only when the entity declares gzip encoding; any
                    // other encoding is read as is.
                    if ("gzip".equalsIgnoreCase(contentEncoding)) {
                        in = new BufferedInputStream(new GZIPInputStream(entity.getContent()));
                    } else {
                        in = entity.getContent();
                    }

                    if (contentEncoding != null) {
                        if (eventHandler.isLogLevelEnabled(3)) {
                            eventHandler.log(3, "Content is compressed: method=" + contentEncoding
                                    + ", length=" + entity.getContentLength(), null);
                        }
                    } else {
                        if (eventHandler.isLogLevelEnabled(3)) {
                            eventHandler.log(3, "Content is uncompressed", null);
                        }
                    }
                    // The body is copied in 128-byte reads, decoded as UTF-8 and stored under
                    // "##body##", the key PollingTask reads.
                    baos = new ByteArrayOutputStream(8 * 1024);
                    byte[] buf = new byte[128];
                    int r;
                    while ((r = in.read(buf)) != -1) {
                        baos.write(buf, 0, r);
                    }
                    result.put("##body##", new String(baos.toByteArray(), "UTF-8"));
                }
            } else {
                result = null;
            }
        } catch (Exception ex) {
            logException("Exception on sendRequest: " + ex.getMessage(), ex);
            result = null;
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception ex) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        // A response with no "e_" headers and no entity counts the same as a failure.
        if (result != null && result.isEmpty()) {
            result = null;
        }

        return result;
    }

    /**
     * Throws NullPointerException if called before doOpenConnection has set hostURL.
     */
    public String getConnectedURL() {
        return hostURL.toString();
    }

    /**
     * Built from the stored serverUrl and serverPort, not from the port-80 URL actually used.
     */
    public ConnectionId getConnectionId() {
        return new ConnectionIdImpl(serverPort, serverUrl, ConnectionId.ConnectionType.HTTP);
    }

    /**
     * Each run sends one poll action through doRequest, passes any returned lines to the event
     * handler, then schedules the next run.
     */
    public class PollingTask implements Runnable {
        ActionFactory factory = new DefaultActionFactory();

        public void run() {
            WebMessage[] messages = null;
            try {
                logDebug("Preparing POLL for the time: " + remoteLastLineTime);
                // The last seen message time is sent as the "since" value; while it is 0 or less,
                // null is passed instead.
                Action action = factory.createPoll(remoteLastLineTime > 0 ? String.valueOf(remoteLastLineTime) : null,
                        "5000", null);
                DispatchResult dispatchResult = null;
                try {
                    // Exceptions, including those thrown after recovery fails, are only logged;
                    // the run then counts as having no messages.
                    dispatchResult = doRequest(action);
                } catch (Exception ex) {
                    logDebug("Exception on polling: " + ex.getMessage());
                }
                if (dispatchResult != null) {
                    if (dispatchResult.isOk()) {
                        String line = (String) dispatchResult.getParameters().get("##body##");
                        if (line != null && line.length() > 0) {
                            messages = EMFUtils.parseMultipleLines(line);
                            // Messages are delivered in order, and remoteLastLineTime ends at the
                            // time of the last one handled. If a handler throws, the finally block
                            // still reschedules.
                            for (int i = 0, l = messages.length; i < l; i++) {
                                eventHandler.handleMessage(messages[i]);
                                remoteLastLineTime = messages[i].getTime();
                            }
                        }
                    }
                }
            } finally {
                // The check runs under the lock so it cannot interleave with doCloseConnection
                // clearing pollTask and cancelling the future. The next poll comes 500 ms after a
                // run that returned messages, otherwise 2000 ms.
                if (!ConnectionStatus.DISCONNECTED.equals(getConnectionStatus())) {
                    synchronized (HttpCommunicator.this) {
                        if (pollTask != null) {
                            int delay;
                            if (messages == null || messages.length <= 0) {
                                delay = 2000;
                            } else {
                                delay = 500;
                            }
                            logDebug("scheduling a new POLL in " + delay + " milliseconds...");
                            scheduledFutureTask = actionExecutor.schedule(pollTask, delay, TimeUnit.MILLISECONDS);
                        }
                    }
                }
            }
        }
    }
}
