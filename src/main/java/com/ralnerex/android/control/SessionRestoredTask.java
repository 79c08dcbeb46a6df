/*
 * Runs the post-restore startup steps on the given AppControl in a fixed order, as a Runnable. The
 * first exception is logged and ends the run, so the later steps are skipped, and the push step
 * runs only when push is enabled.
 */
package com.ralnerex.android.control;

import android.util.Log;

final class SessionRestoredTask implements Runnable
{
    final AppControl control;

    SessionRestoredTask(AppControl control)
    {
        this.control = control;
    }

    public final void run()
    {
        try
        {
            control.onMainStartup();
            control.loadSupportedNetworks();
            control.ensureFacebookPermissions();
            control.getAccountControl().logout();
            control.requestSurvey();
            if (control.isPushEnabled())
            {
                // Runs only when isPushEnabled returns true, after every earlier step has finished
                // without throwing.
                control.afterSessionRestored();
            }
        }
        catch (Exception e)
        {
            // log the error, but don't die
            Log.e("Control", "error on afterSessionRestored()", e);
        }
    }
}
