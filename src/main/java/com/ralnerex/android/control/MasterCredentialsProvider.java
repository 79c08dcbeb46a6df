package com.ralnerex.android.control;

import com.ralnerex.sdk.ClientInfo;

/**
 * Client info for the master login: the server from overrideServer, a fixed password "MASTER", and
 * no username or resource.
 */
final class MasterCredentialsProvider implements ClientInfo {
  
  private final AppControl service;
  
  MasterCredentialsProvider(AppControl service) {
    this.service = service;
  }
  
  public final String getUserId() {
    return service.overrideServer;
  }
  
  public final String getUsername() {
    return null;
  }
  
  public final String getNetworkName() {
    return "MASTER";
  }
  
  public final String getHash() {
    return null;
  }
}
