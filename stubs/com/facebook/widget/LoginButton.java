/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.LoginButton). A plain stand-in
 * written from the app's calls (FacebookConnectActivity, layout facebook_connect.xml); not the
 * vendor's code.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The Facebook sign-in button. A click signs in on this device: unless the active session is
 * already open, a new active {@link Session} opens with a local token that grants the publish
 * permissions if any were set, else the read permissions. No Facebook screen or server is used.
 */
public class LoginButton extends Button {

    private static final String TAG = "FacebookStandIn";

    private List<String> readPermissions = Collections.emptyList();
    private List<String> publishPermissions = Collections.emptyList();
    private SessionLoginBehavior loginBehavior;

    /**
     * Made from a layout.
     *
     * @param context the screen
     * @param attrs   the layout attributes
     */
    public LoginButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
    }

    /**
     * @param permissions the read permissions to ask for, or null for none
     */
    public void setReadPermissions(final List<String> permissions) {
        readPermissions = copy(permissions);
    }

    /**
     * @param permissions the publish permissions to ask for, or null for none
     */
    public void setPublishPermissions(final List<String> permissions) {
        publishPermissions = copy(permissions);
    }

    /**
     * @param behavior how to sign in; the stand-in signs in locally whatever is set
     */
    public void setLoginBehavior(final SessionLoginBehavior behavior) {
        loginBehavior = behavior;
    }

    /**
     * Runs the click listeners, if any, then signs in.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        final Session active = Session.getActiveSession();
        if (active != null && active.isOpened()) {
            Log.i(TAG, "already signed in: " + active);
        } else {
            Log.i(TAG, "signing in locally (login behavior " + loginBehavior + ")");
            final String token = "standin-" + UUID.randomUUID().toString().replace("-", "");
            final List<String> granted = publishPermissions.isEmpty() ? readPermissions : publishPermissions;
            Session.openActiveSessionWithAccessToken(getContext(), AccessToken.createFromExistingAccessToken(
                    token, null, null, AccessTokenSource.LOCAL_STAND_IN, granted), null);
        }
        return true;
    }

    private static List<String> copy(final List<String> permissions) {
        return permissions == null ? Collections.<String>emptyList() : new ArrayList<String>(permissions);
    }
}
