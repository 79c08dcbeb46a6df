package com.ralnerex.android.control;

import com.ralnerex.sdk.ClientInfo;

/**
 * Client info for the master login: the user id from overrideServer, the network "MASTER", and no
 * password or hash.
 */
final class MasterCredentialsProvider implements ClientInfo {
  
  private final AppControl service;
  
  MasterCredentialsProvider(AppControl service) {
    this.service = service;
  }
  
  public final String getUserId() {
    return service.overrideServer;
  }
  
  public final String getPassword() {
    return null;
  }
  
  public final String getNetworkName() {
    return "MASTER";
  }
  
  public final String getHash() {
    return null;
  }
}
