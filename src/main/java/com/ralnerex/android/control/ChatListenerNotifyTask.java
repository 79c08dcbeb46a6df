/*
 * Delivers one chat event to each listener in a snapshot of the controller's listeners, on
 * whatever thread runs the task.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;

final class ChatListenerNotifyTask implements Runnable {
  final ChatController control;
  final ChatEvent event;

  ChatListenerNotifyTask(ChatController control, ChatEvent event) {
    this.control = control;
    this.event = event;
    return;
  }

  @Override
  public final void run() {
    try {
      for (ChatListener listener : control.snapshotListeners()) {
        listener.onChatEvent(event);
      }
    } catch (ControlStateException e) {
      Log.w("DefaultChatControl", "Control already cleaned up during notify state changed.");
    }
  }
}
