package com.ralnerex.android.ui;

import com.ralnerex.util.Logger;
import com.facebook.Session;
import com.facebook.SessionState;

/** Facebook session callback of the startup screen */
final class StartupSessionCallback implements Session.StatusCallback {
  final StartupActivity activity;
  StartupSessionCallback(StartupActivity activity) {
    this.activity = activity;
  }

  /**
   * Callback for Facebook session state changes
   * @see com.facebook.Session.StatusCallback#call(com.facebook.Session, com.facebook.SessionState, java.lang.Exception)
   */
  @Override
  public final void call(final Session session, final SessionState state, final Exception exception) {
    // Only logs each Facebook session change and does not act on the state. A null exception is
    // printed as the text "null".
    Logger.debug(activity.tag, "onSessionStateChange called with session: " + session + ", state: " + state + ", exception: " + exception);
  }
}
