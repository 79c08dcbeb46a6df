/*
 * One-time notice shown after the user's first contact is added. The first-contact time and the
 * shown flag are stored in SharedPreferences and cached in fields after the first read.
 */
package com.ralnerex.android.ui.ads2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.ui.PreziActivity;

public final class FirstContactPrompt extends AdPrompt {

    private final SharedPreferences prefs;
    /**
     * -1 means not loaded or none stored; a stored -1 is therefore re-read on every call.
     */
    private long firstContactTime = -1L;
    /**
     * Null until the first read, which is why it is a Boolean rather than a boolean.
     */
    private Boolean noticeShownCache;

    public FirstContactPrompt(SharedPreferences preferences) {
        prefs = preferences;
    }

    public final long getFirstContactTime() {
        if (firstContactTime == -1L)
            firstContactTime = prefs.getLong("first_time_xms_contact_added", -1L);

        return this.firstContactTime;
    }

    public final void setFirstContactTime(long firstContactTime) {
        this.firstContactTime = firstContactTime;
        prefs.edit().putLong("first_time_xms_contact_added", this.firstContactTime).commit();
    }

    @Override
    final void show(Activity activity) {
        // Opens a two-page presentation. The shown flag is set in memory and in prefs right after
        // starting it.
        activity.startActivity(new Intent(activity, PreziActivity.class)
                .putExtra("prezi_pages", new int[]{
                        R.layout.first_time_contact_added,
                        R.layout.first_time_contact_added_2
                }));

        noticeShownCache = true;
        prefs.edit().putBoolean("first_time_xms_contact_notice_shown", true).commit();
    }

    public final boolean hasShownNotice() {
        if (noticeShownCache == null) {
            noticeShownCache = prefs.getBoolean("first_time_xms_contact_notice_shown", false);
        }

        return noticeShownCache;
    }
}
