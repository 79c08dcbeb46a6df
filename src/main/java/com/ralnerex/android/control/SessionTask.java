/*
 * Runnable whose only job is calling afterSessionRestored on the given AppControl.
 */
package com.ralnerex.android.control;

final class SessionTask implements Runnable
{
    final AppControl control;

    SessionTask(AppControl control)
    {
        this.control = control;
    }

    public final void run()
    {
        control.afterSessionRestored();
    }
}
