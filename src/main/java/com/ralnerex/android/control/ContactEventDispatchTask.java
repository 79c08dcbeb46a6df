/*
 * Delivers one contact event to each listener in a snapshot of the control's listeners, on the
 * thread that runs it. ContactControl.dispatchEvent either runs it inline or queues it.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;

final class ContactEventDispatchTask implements Runnable {
  final ContactControl control;
  final ContactEvent event;

  ContactEventDispatchTask(ContactControl control, ContactEvent event) {
    this.control = control;
    this.event = event;
  }

  @Override
  public final void run() {
    for (ContactListener listener : control.snapshotListeners()) {
      listener.onContactEvent(event);
    }
  }
}
