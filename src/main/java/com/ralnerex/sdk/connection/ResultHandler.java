/*
 * Receives a parsed result table and names the request it answers.
 */
package com.ralnerex.sdk.connection;

import com.ralnerex.sdk.Attributes;

public interface ResultHandler {
  public void handleResult(java.util.Hashtable results);
  public Attributes getRequest();
}
