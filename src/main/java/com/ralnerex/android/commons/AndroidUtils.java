package com.ralnerex.android.commons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small Android helpers shared by the screens and the control layer.
 */
public final class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * @return the lower-case hex MD5 of the text's UTF-8 bytes
     */
    public static String md5Hex(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (final byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the app's versionName, or null if it cannot be read
     */
    public static String getAppVersionName(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void showToast(final Context context, final int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param centered true to show the toast in the middle of the screen
     */
    public static void showToastText(final Context context, final CharSequence text, final int duration,
                                     final boolean centered) {
        final Toast toast = Toast.makeText(context, text, duration);
        if (centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }

    public static void runOnMainThread(final Activity activity, final Runnable task) {
        activity.runOnUiThread(task);
    }

    /**
     * Reuses the recycled view if it was inflated by this call with the same tag key; otherwise
     * inflates the layout and marks it with that key.
     */
    public static View inflateOrReuse(final LayoutInflater inflater, final View convertView, final ViewGroup parent,
                                      final int tagKey, final int layoutRes) {
        if (convertView != null && convertView.getTag(tagKey) != null) {
            return convertView;
        }
        final View view = inflater.inflate(layoutRes, parent, false);
        view.setTag(tagKey, Boolean.TRUE);
        return view;
    }

    /**
     * Same as {@link #inflateOrReuse}.
     */
    public static View obtainView(final LayoutInflater inflater, final View convertView, final ViewGroup parent,
                                  final int tagKey, final int layoutRes) {
        return inflateOrReuse(inflater, convertView, parent, tagKey, layoutRes);
    }

    /**
     * @param sizeLayout one of the Configuration.SCREENLAYOUT_SIZE_* values
     */
    public static boolean hasScreenLayout(final Context context, final int sizeLayout) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            == sizeLayout;
    }

    public static boolean isEmulator() {
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isIntentResolvable(final Context context, final Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
