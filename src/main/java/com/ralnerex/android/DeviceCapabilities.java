package com.ralnerex.android;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Class to detect device-level capabilities from the Android API.
 */
public final class DeviceCapabilities {

    private static final String TAG = DeviceCapabilities.class.getSimpleName();

    private final Context context;
    private final boolean landscapeOnly;
    private final boolean hasVibrator;

    /**
     * Initializes a new instance from the given context.
     *
     * @param context the application context
     */
    public DeviceCapabilities(final Context context) {
        this.context = context;

        //does this device support landscape mode only?
        boolean landscapeCheck = false;
        try {
            // The field is read through reflection, so if the lookup fails, the exception is
            // caught and landscapeOnly stays false.
            final Field field = Configuration.class.getField("screenLayout");
            // Only the size bits of screenLayout are compared against XLARGE.
            final int value = field.getInt(context.getResources().getConfiguration());
            // android 3.0+ with an extra large screen
            if (Build.VERSION.SDK_INT >= 11 && ((value & (Configuration.SCREENLAYOUT_SIZE_MASK)) ==
               (Configuration.SCREENLAYOUT_SIZE_XLARGE))) {
                landscapeCheck = true;
            }
        } catch (final Exception e) {
            Log.e(TAG, "Error performing the landscape-only check.");
        }
        landscapeOnly = landscapeCheck;
        boolean vibratorCheck = false;
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // A null vibrator service means there is no vibrator.
            if (vibrator != null) {
                if (Build.VERSION.SDK_INT >= 11) {
                    // hasVibrator() only exists from API 11 on, so it is looked up reflectively
                    final Method hasVibrator = Vibrator.class.getMethod("hasVibrator", new Class[]{});
                    // The boxed result is converted through its string form: only "true" gives
                    // true.
                    vibratorCheck = new Boolean(String.valueOf(hasVibrator.invoke(vibrator, new Object[]{})));
                } else {
                    // Below API 11, a non-null vibrator service is counted as a vibrator because
                    // there is no call to check it.
                    vibratorCheck = true;
                }
            }
        } catch (Exception e) {
            // treat a failed check as no vibrator
        }
        hasVibrator = vibratorCheck;
    }

    /**
     * @return true if the device is treated as landscape-only (extra large screen on API 11+)
     */
    public boolean isLandscapeOnly() {
        return landscapeOnly;
    }

    /**
     * @return true if the device has a vibrator
     */
    public boolean hasVibrator() {
        return hasVibrator;
    }
}
