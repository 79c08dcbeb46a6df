/*
 * Generic base class that keeps a thread-safe set of listeners of type L for subclasses to notify.
 * Adding the same listener twice stores it once, and subclasses iterate a snapshot rather than the
 * live set.
 */
package com.ralnerex.android.control;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class ListenerRegistry<L>
{
    protected static final String tag = ListenerRegistry.class.getSimpleName();

    /**
     * Wrapped with Collections.synchronizedSet, so single add, remove and clear calls are atomic,
     * but iteration still needs an explicit lock on this object.
     */
    private final Set<L> listeners = Collections.synchronizedSet(new HashSet<L>());

    protected ListenerRegistry()
    {
    }

    protected final Set<L> snapshotListeners()
    {
        // Copying iterates the wrapped set, so it must hold the set's own monitor; the caller then
        // walks the copy without the lock.
        synchronized (listeners)
        {
            return new HashSet<L>(listeners);
        }
    }

    public final void addListener(L l)
    {
        listeners.add(l);
    }

    public final void clearListeners()
    {
        listeners.clear();
    }

    public final void removeListener(L l)
    {
        listeners.remove(l);
    }
}
