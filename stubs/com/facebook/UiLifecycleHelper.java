/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.UiLifecycleHelper). A plain stand-in
 * written from the app's calls (FacebookConnectActivity, StartupActivity); not the vendor's code.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ties a screen's life to Facebook sessions: while the screen is resumed, its callback hears the
 * state changes of the active {@link Session}. The stand-in starts no sign-in screen and keeps
 * sessions in memory, so it has no activity result or saved state to handle.
 */
public class UiLifecycleHelper {

    private final Session.StatusCallback callback;

    /**
     * @param activity the screen
     * @param callback told of the active session's state changes while the screen is resumed, or null
     */
    public UiLifecycleHelper(final Activity activity, final Session.StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * Called from the screen's onCreate. Nothing to restore in the stand-in.
     *
     * @param savedInstanceState the screen's saved state, or null
     */
    public void onCreate(final Bundle savedInstanceState) {
    }

    /**
     * Called from the screen's onResume: the callback starts hearing the active session.
     */
    public void onResume() {
        if (callback != null) {
            Session.addActiveSessionCallback(callback);
        }
    }

    /**
     * Called from the screen's onPause: the callback stops hearing the active session.
     */
    public void onPause() {
        if (callback != null) {
            Session.removeActiveSessionCallback(callback);
        }
    }

    /**
     * Called from the screen's onDestroy.
     */
    public void onDestroy() {
        onPause();
    }

    /**
     * Called from the screen's onActivityResult. The stand-in starts no screen, so no result is
     * its own.
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the result data, or null
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    /**
     * Called from the screen's onSaveInstanceState. Sessions stay in memory, so nothing is saved.
     *
     * @param outState the screen's state
     */
    public void onSaveInstanceState(final Bundle outState) {
    }
}
