package com.ralnerex.sdk.connection;

import com.ralnerex.sdk.LoginInfo;

public interface ConnectionListener {

  public void log(String message);

  public void onError(String message, Throwable t);

  /**
   * The receiving side of the connection.  This should notify the ralnerexClient
   * object in some way.
   * @return standard EMF parse result
   */
  public LoginInfo handleMessage(String line);

  /**
   * Called when the reader ends without having been stopped.
   */
  public void onConnectionClosed();
}
