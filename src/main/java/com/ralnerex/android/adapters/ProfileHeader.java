/*
 * Fills the activity's profile views with the current account's avatar, presence icon, custom
 * message, status label and screen name. The constructor registers for account events and image
 * cache puts, then draws the views once. A profile update event, or a cache put whose key matches
 * the avatar key, redraws them on the UI thread. An IllegalStateException from the app control is
 * caught each time and ends that update at the point where it occurred.
 */
package com.ralnerex.android.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.domain.account.EAccount;

public final class ProfileHeader implements CacheObserver, AccountListener {

    /**
     * Supplies both the views found by id in refreshProfile and the UI thread used for redraws.
     */
    private final Activity activity;

    public ProfileHeader(Activity activity) {
        this.activity = activity;
        // If registration fails the header is still drawn once, but it no longer follows later
        // updates.
        try {
            AppControl.getInstance().getAccountControl().addAccountListener(this);
            AppControl.getInstance().getDataStore().getFullImageCache().addListener(this);
        } catch (IllegalStateException e) {
        }
        refreshProfile();
    }

    void refreshProfile() {
        try {
            EAccount account = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
            // With no current account nothing is drawn, and the views keep their earlier content.
            if (account == null) return;

            ImageView buddyIcon = (ImageView) activity.findViewById(R.id.contact_buddyicon);

            // The avatar bitmap is looked up by the account's status message, and onPut compares
            // cache keys against that same value.
            Bitmap bitmap = AppControl.getInstance().getDataStore().getFullImageCache().getBitmap(account.getStatusMessage());
            buddyIcon.setImageBitmap(bitmap);

            ImageView statusIcon = (ImageView) activity.findViewById(R.id.contact_status);
            int statusId = StatusIcons.getPresenceIcon(account.getOnlineStatus());
            statusIcon.setImageResource(statusId);

            TextView msg = (TextView) activity.findViewById(R.id.profile_text1);
            // A null or empty custom message shows the fallback string instead.
            if (null != account.getCustomMessage() && !"".equals(account.getCustomMessage())) {
                msg.setText(account.getCustomMessage());
            } else {
                msg.setText(activity.getString(R.string.my_profile_fallback));
            }

            statusId = StatusIcons.getStatusLabelId(account.getOnlineStatus());

            TextView txtStatus = (TextView) activity.findViewById(R.id.profile_text2);
            if (statusId != 0) {
                txtStatus.setText("(" + activity.getString(statusId) + ")");
                txtStatus.setVisibility(View.VISIBLE);
            } else {
                txtStatus.setVisibility(View.GONE);
            }
            TextView screenName = (TextView) activity.findViewById(R.id.profile_buddy_name);


            // The screen name comes from the default shared preferences; an empty value leaves the
            // view's current text in place.
            String nick = PreferenceManager.getDefaultSharedPreferences(AppControl.getInstance().getContext())
                    .getString("screen_name", "");
            if (null != nick && nick.length() > 0) {
                screenName.setText(nick);
            }

        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onAccountEvent(AccountEvent event) {
        // Account event types other than a profile update are ignored.
        if (event.getData() == AccountEvent.Type.EA_PROFILE_UPDATED) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    refreshProfile();
                }
            });
        }
    }

    @Override
    public void onPut(final String key) {
        try {
            final EAccount account = AppControl.getInstance().getAccountControl().getCurrentAccountInfo();
            // Only a put for the current account's avatar key triggers a redraw; other cache keys
            // are ignored.
            if (account != null && key.equals(account.getStatusMessage())) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        refreshProfile();
                    }
                });
            }
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Removing an image from the cache does not trigger a redraw.
     */
    @Override
    public void onRemove(String key) {
    }

}
