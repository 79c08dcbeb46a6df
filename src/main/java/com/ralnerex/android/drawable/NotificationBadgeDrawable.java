/*
 * Launcher icon with a notification badge. Layer 0 is the icon, layer 1 (id 1) the small badge and
 * layer 2 a CountBadgeDrawable. setCount and setAlpha post a BadgeUpdater to the activity's UI
 * thread, which swaps the small or large badge into layer 1 by count.
 */
package com.ralnerex.android.drawable;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.ralnerex.android.R;
import com.ralnerex.android.control.AppControl;

public final class NotificationBadgeDrawable extends LayerDrawable {

    private static final String TAG = NotificationBadgeDrawable.class.getSimpleName();

    private final Activity activity;
    final Drawable smallBadge;
    final Drawable largeBadge;
    final CountBadgeDrawable countDrawable;

    public NotificationBadgeDrawable(Activity activity) {
        super(new Drawable[] {
                activity.getResources().getDrawable(R.drawable.ic_launcher_ralnerex),
                activity.getResources().getDrawable(R.drawable.common_badge_notification),
                new CountBadgeDrawable(activity)
        } );
        this.activity = activity;
        this.countDrawable = (CountBadgeDrawable)this.getDrawable(2);
        // Id 1 is how BadgeUpdater replaces this layer.
        this.setId(1, 1);
        this.smallBadge = this.getDrawable(1);
        this.largeBadge = activity.getResources().getDrawable(R.drawable.common_badge_notification_large);
        // The badge fields are assigned before this call because BadgeUpdater reads them.
        updateBadge();
    }

    private void updateBadge() {
        // No update is posted until AppControl exists.
        if (!AppControl.isInstanceCreated()) {
            return;
        }
        activity.runOnUiThread(new BadgeUpdater(this));
    }

    public final void setCount(int count) {
        countDrawable.setCount(count);
        updateBadge();
    }

    @Override
    public final void setAlpha(int i) {
        super.setAlpha(i);
        updateBadge();
    }

}
