/*
 * A runnable that calls fetchOAuthParams with the stored IM type and false as its second argument.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;

final class IMAccountSignOutTask implements Runnable {
  
  private final AppControl service;
  private final IMType imType;
  
  IMAccountSignOutTask(AppControl service, IMType imType) {
    this.service = service;
    this.imType = imType;
  }
  
  public final void run() {
    service.fetchOAuthParams(imType, false);
  }
}
