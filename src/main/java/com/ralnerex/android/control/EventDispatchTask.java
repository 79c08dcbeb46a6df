/*
 * Delivers one push event to every listener registered on the given control, as a Runnable that
 * can be run on any thread. The listener set is copied under its own lock first, so callbacks run
 * without holding that lock and may add or remove listeners without disturbing the loop.
 */
package com.ralnerex.android.control;

import java.util.HashSet;
import java.util.Set;

final class EventDispatchTask implements Runnable
{
    final C2DMPushControl control;
    final C2DMPushEvent event;

    EventDispatchTask(C2DMPushControl control, C2DMPushEvent event)
    {
        this.control = control;
        this.event = event;
    }

    public final void run()
    {
        Set<C2DMPushListener> snapshot;
        // The copy is made while holding the set's monitor because copying iterates the set, and a
        // concurrent add or remove during that iteration could corrupt it or throw.
        synchronized (control.listeners)
        {
            snapshot = new HashSet<C2DMPushListener>(control.listeners);
        }

        for (C2DMPushListener pushListener : snapshot)
        {
            pushListener.onPushEvent(event);
        }
    }
}
