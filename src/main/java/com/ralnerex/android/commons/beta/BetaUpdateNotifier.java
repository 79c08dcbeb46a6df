/*
 * Lets a release-candidate build check whether a newer one is published. checkForUpdate acts only
 * when the installed version name contains "rc"; it records the time in the static lastCheckTime
 * and starts CheckUpdateTask, which calls hasNewerVersion off the UI thread and notifies on
 * success. Because lastCheckTime is static, isCheckDue reflects the latest check by any instance.
 */
package com.ralnerex.android.commons.beta;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.ralnerex.android.attachment.Clock;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.util.StreamUtils;
import com.ralnerex.util.Utilities;

import java.net.URL;

public class BetaUpdateNotifier {

    protected static final String TAG = BetaUpdateNotifier.class.getSimpleName();

    private BetaUpdateHelper helper;
    /**
     * Searched for case-insensitively; it marks a beta build and splits the base version from the
     * channel number.
     */
    private static final String channel = "rc";

    /**
     * Set when a check starts and again when CheckUpdateTask finishes it.
     */
    static volatile long lastCheckTime;
    final Context context;
    final String description;
    final int iconRes;
    final String url;
    /**
     * URL that hasNewerVersion downloads; the public constructors fill it from versionName.
     */
    private final String versionKey;


    public BetaUpdateNotifier(final Context context, final String versionName, final String url, final int iconRes,
            final int description) {
        this(context, versionName, url, iconRes, context.getString(description), new BetaUpdateHelper());
    }

    public BetaUpdateNotifier(final Context context, final String versionName, final String url, final int iconRes,
            final String description) {
        this(context, versionName, url, iconRes, description, new BetaUpdateHelper());
    }

    //only internal for DI
    BetaUpdateNotifier(final Context context, final String versionKey, final String url, final int iconRes,
            final String description, final BetaUpdateHelper helper) {
        this.versionKey = versionKey;
        this.context = context;

        this.iconRes = iconRes;
        this.description = description;

        this.url = url;
        this.helper = helper;
    }

    /**
     * Is a check for new version due?
     *
     * @return
     *         true if a check is required, false if it was performed within the last day.
     */
    public static boolean isCheckDue() {
        // Due only after more than one day, 86,400,000 ms, since the last recorded check.
        return Clock.currentTimeMillis() - lastCheckTime > DateUtils.DAY_IN_MILLIS;
    }

    /**
     * For "1.2.3-RC4": lowercased, "rc" is at index 6, so the separator "-rc" is split away
     * leaving "1.2.3" and "4", giving {1, 2, 3, 4}; a missing minor or patch becomes 0, so
     * "2.0-rc1" gives {2, 0, 0, 1}.
     */
    private int[] parseVersion(final String versionName) {
        if (versionName == null) {
            throw new IllegalStateException("Null version");
        }
        final String lowerCase = versionName.toLowerCase();
        if (!lowerCase.contains(channel)) {
            throw new IllegalStateException("Version does not contain -rc suffix");
        }
        final int index = lowerCase.indexOf(channel);

        final String[] parts = lowerCase.split(lowerCase.substring(index - 1, index + channel.length()));
        final String[] numbers = parts[0].split("\\.");
        final String channelVersion = parts[1];

        return new int[]{Integer.valueOf(numbers[0]),
                numbers.length > 1 ? Integer.valueOf(numbers[1]) : 0,
                numbers.length > 2 ? Integer.valueOf(numbers[2]) : 0,
                Integer.valueOf(channelVersion)};
    }

    /**
     * Compares major, minor, patch and rc number in that order, and the first difference decides:
     * channel {1, 3, 0, 1} beats current {1, 2, 3, 4}, while equal versions give false. Any
     * failure, from download to parsing, is logged and also gives false.
     */
    final boolean hasNewerVersion() {
        try {

            final String channelVersion = Utilities.extractAfter("Android Manifest versionName: ",
                    new String(StreamUtils.readAll(new URL(versionKey).openStream(), true), "UTF-8"));

            final String currentVersion = AndroidUtils.getAppVersionName(context);
            final int[] current = parseVersion(currentVersion);
            final int[] channel = parseVersion(channelVersion);

            for (int i = 0; i < 4; i++) {
                if (channel[i] > current[i]) {
                    return true;
                } else if (channel[i] < current[i]) {
                    return false;
                }
            }
        } catch (final Exception e) {
            Log.e(TAG, "Problem checking latest version", e);
        }
        return false;
    }

    public static boolean isBetaBuild(final Context context) {
        boolean result = false;
        try {
            final String versionName = AndroidUtils.getAppVersionName(context);
            if (versionName != null) {
                result = versionName.toLowerCase().contains(channel);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void checkForUpdate() {
        if (isBetaBuild(context)) {
            lastCheckTime = System.currentTimeMillis();
            new CheckUpdateTask(this).execute();
        }
    }

}
