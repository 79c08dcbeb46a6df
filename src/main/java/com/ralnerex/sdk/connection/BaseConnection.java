package com.ralnerex.sdk.connection;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Client;
import com.ralnerex.sdk.ConnectionId;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.NetworkException;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.ServiceException;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.b.request.CheckRequest;
import com.ralnerex.sdk.b.request.HandshakeRequest;
import com.ralnerex.sdk.b.encoding.ResponseCodec;
import com.ralnerex.sdk.events.ConnectionEvent;
import com.ralnerex.sdk.events.ErrorEvent;
import com.ralnerex.sdk.events.MessageEvent;

import java.io.IOException;

public abstract class BaseConnection implements ConnectionListener {
  public final Client eventHandler;

  protected String server;
  protected String port;
  protected String version;

  protected volatile ConnectionState status = ConnectionState.DISCONNECTED;

  public volatile long lastMessageTime = -1;
  protected int pushTimeout = -1;

  public BaseConnection(Client eventHandler) {
    if(eventHandler == null) {
      throw new IllegalArgumentException("eventHandler cannot be null");
    }
    this.eventHandler = eventHandler;
  }

  public final void setPushTimeout(int timeoutSecs) {
    this.pushTimeout = timeoutSecs;
  }

  protected void changeStatus(ConnectionState newState, boolean isReconnect) {
    final ConnectionState oldState = this.status;
    log("changeConnectionStatus from: " + oldState + " to: " + newState + ", loadBalancing=" + isReconnect);
    this.status = newState;
    try {
      eventHandler.dispatch(new ConnectionEvent(oldState, newState, isReconnect));
    } catch(Exception ignore) {
    }
  }

  /**
   * <p>This method is responsible for opening the connection,
   * performing the check, and setting up the private state of the
   * connection based on the result of the check. </p>
   *
   * <p>If this method fails, then a disconnect will be attempted.</p>
   *
   * <p>This method should block until the connection is successfully set up (made) or failed (IOEx)</p>
   * @throws java.io.IOException
   */
  public void connect(Translator translator) throws IOException {
    log("connect() called --> " + status);

    try {
      eventHandler.log(4, "Connecting using " + this, null);
      changeStatus(ConnectionState.CONNECTING, false);

      long start = System.currentTimeMillis();
      final boolean direct = "true".equals(translator.translate("ralnerex.server.loadbalance"));
      openSocket(translator.translate("ralnerex.server.socketUrl"), translator.translate("ralnerex.server.port"), !direct);

      eventHandler.log(4, "connect done in " + (System.currentTimeMillis() - start) + " msecs", null);

      Response response = performCheck(translator);

      if(response != null && response.isSuccess()) {
        handleResponse(translator, response, direct);
      } else if(!direct) {
        throw new NetworkException("did not get OK from " + translator.translate("ralnerex.server.socketUrl") + ":" + translator.translate("ralnerex.server.port"));
      } else if(response == null && direct) {
        loadBalance(translator, null, true);
        initSession(false);
      }

      if(ConnectionState.CONNECTING.equals(status)) {
        changeStatus(ConnectionState.CONNECTED, false);
      }
    } catch (ServiceException ex) {
      if (!ConnectionState.DISCONNECTED.equals(status)) {
        disconnect(false, false);
      }
      throw ex;
    } catch (IOException ex) {
      if (!ConnectionState.DISCONNECTED.equals(status)) {
        disconnect(false, false);
      }
      throw ex;
    } catch(RuntimeException ex) {
      if (!ConnectionState.DISCONNECTED.equals(status)) {
        disconnect(false, false);
      }
      throw ex;
    } finally {
      log("connect() ended --> " + status);
    }
  }

  /**
   * Event hook when a message is received by the incoming message loop.
   */
  protected void onMessage(LoginInfo info) {
    // hook method for subclasses
  }

  /**
   * Method to open the socket connection to the IM server
   */
  protected abstract void openSocket(String host, String port, boolean setStatus) throws IOException;

  /**
   * Reports an error to the client at error level.
   */
  @Override
  public final void onError(String message, Throwable throwable) {
    eventHandler.log(6, message, throwable);
  }

  /**
   * After checking has been done, meaning we've read the response and
   * are sure we are speaking to the ralnerex server on the server and port we're
   * now connected to.  This
   * call is basically a session initialization command.
   */
   protected void initSession(boolean secure) {
     Attributes handshakeRequest = new HandshakeRequest("2.17", null, !secure);

     // push timeout (optional)
     if(pushTimeout != -1) {
       handshakeRequest.setAttribute("e_pushtimeout", String.valueOf(pushTimeout));
     }

     // check for ralnerex capabilities
     String capabilities = eventHandler.getProperty("e_capabilities");
     if(capabilities != null) {
       handshakeRequest.setAttribute("e_capabilities", capabilities);
     }

     Response response = sendRequest(handshakeRequest);

     // check for a session key in the handshake response; if there is one, notify the client
     if( response != null && response.isSuccess() ) {
       String sessionKey = (String)response.getProperties().get("e_key");

       if (sessionKey != null && sessionKey.length() > 0) {
            eventHandler.dispatch(new MessageEvent(sessionKey));
        }
     }
   }

   /**
    * Called to disconnect this connection.
    */
   protected abstract void disconnect(final boolean invokeHook, boolean reconnect);

  /**
   * Load balances the connection, initializes the session and
   * reports the status of the check response to the client.
   *
   * @throws IOException
   */
  private boolean handleResponse(Translator translator, Response response, boolean direct) throws IOException {
    boolean isReconnect;
    String updateStr = (String) response.getProperties().get("e_update");
    String status = (String) response.getProperties().get("e_status");
    String error = (String) response.getProperties().get("e_error");

    try {
      isReconnect = loadBalance(translator, response, direct);

      this.initSession(false);
    } finally {
      if (status != null && !status.equals("0")) {
        eventHandler.dispatch(new ErrorEvent(true, status.equals("2"), updateStr, error));
      } else {
        eventHandler.dispatch(new ErrorEvent(false, false, null, null));
      }
    }

    return isReconnect;
  }

  /**
   * This method attempts to load balance the connection.  It will update
   * the following private fields of the enclosing class:
   * Variables updated:
   * port = keep record of current port
   * server = current server
   * status = the current status of this connection
   * @throws IOException
   */
  protected final boolean loadBalance(final Translator translator, final Response response, boolean direct) throws IOException {
    log("doLoadBalance() called");
    /**
     * Step 1 - set the private variables for server, port, and version
     */
    if (direct == false) {
      server = (String) response.getProperties().get("e_server");
      port = (String) response.getProperties().get("e_port");
      version = (String) response.getProperties().get("e_version");
    }

    /**
     * Step 2 - check to see if the server or port are different.
     */
    boolean reconnectNeeded = false;
    if (server != null && server.equals(translator.translate("ralnerex.server.socketUrl")) == false) {
      reconnectNeeded = true;
    } else {
      server = translator.translate("ralnerex.server.socketUrl"); // keep sticky copy
    }

    if (port != null && port.equals(translator.translate("ralnerex.server.port")) == false) {
      reconnectNeeded = true;
    } else {
      port = translator.translate("ralnerex.server.port"); // keep sticky copy
    }

    /**
     * Step 3 - now if a reconnect is needed, we need to flip from a disconnected state,
     * to a connecting state.
     */
    if (reconnectNeeded == true) {
      disconnect(false, true);
      openSocket(server, port, false);
    } else if(ConnectionState.CONNECTING.equals(status)) {
      changeStatus(ConnectionState.CONNECTED, false);
    }

    return reconnectNeeded;
  }

  @Override
  public final LoginInfo handleMessage(String inLine) {
    LoginInfo info = ResponseCodec.parse(inLine);
    long timestamp = info.getTimestamp();
    if(timestamp > lastMessageTime) {
      lastMessageTime = timestamp;
    }
    onMessage(info);
    eventHandler.setLoginInfo(info);
    return info;
  }


  /**
  * Sends a "check" command to the server and returns its response.
  */
  protected final Response performCheck(Translator translator) {
    Attributes checkRequest = eventHandler.login(translator);
    if(checkRequest == null) {
      checkRequest = new CheckRequest(translator.translate("ralnerex.client.version"), translator.translate("ralnerex.client.deviceName"), translator.translate("ralnerex.client.build"), translator.translate("ralnerex.client.operatorName"));
    }
    log("performing Check with --> " + checkRequest);
    return sendRequest(checkRequest);
  }


   /**
    * Writes a log entry to the client.
    *
    * @param message any string describing the log entry
    */
   @Override
   public final void log(String message) {
      eventHandler.log(3, message, null);
   }

   /**
    * Sends the specified request to the server
    * @return the result from the server
    */
   public abstract Response sendRequest(Attributes request);

   public void stop() {
       this.disconnect(false, false);
   }

  public abstract ConnectionId getConnectionId();

  public final ConnectionState getStatus() {
    return status;
  }

  public final Client getEventHandler() {
    return eventHandler;
  }

  public final long getLastMessageTime() {
    return lastMessageTime;
  }

  public final String getPort() {
    return port;
  }

  public final String getServer() {
    return server;
  }

  public final int getPushTimeout() {
    return pushTimeout;
  }
}
