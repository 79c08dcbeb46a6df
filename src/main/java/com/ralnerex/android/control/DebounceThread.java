/*
 * Runs a task once no resetDeadline call has arrived for 3000 ms, then clears the owner's
 * typingDebounce reference.
 */
package com.ralnerex.android.control;

final class DebounceThread extends Thread {
  final ChatController owner;
  private final Runnable task;
  private long deadline;

  DebounceThread(ChatController owner, Runnable task) {
    this.owner = owner;
    this.task = task;
    resetDeadline();
  }

  public final synchronized void resetDeadline() {
    deadline = System.currentTimeMillis() + 3000L;
  }

  @Override
  public final void run() {
    synchronized (this) {
      // Holding the monitor, the loop waits until 100 ms past the deadline; wait releases the lock
      // so resetDeadline can push the deadline further. E.g. a deadline of 10000 exits at 10100 or
      // later.
      while (deadline + 100L > System.currentTimeMillis()) {
	try {
	  long wait = deadline - System.currentTimeMillis();
	  if (wait <= 0L) {
	      /* skip waiting */
	  } else {
	      wait(wait);
	  }
	} catch (InterruptedException e) { }
      }
    }

    task.run();
    owner.typingDebounce = null;
  }
}
