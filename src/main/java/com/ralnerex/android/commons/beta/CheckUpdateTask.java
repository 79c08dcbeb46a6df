/*
 * Runs the beta version check on a background thread, then on the UI thread records the check time
 * and shows a notification when a newer build exists. Tapping the notification sends a broadcast
 * whose action is the package name plus ".BETA_UPDATE_NOTIFICATION", carrying the owner's url in
 * the "url" extra, the same extra BetaUpdateDispatcher reads.
 */
package com.ralnerex.android.commons.beta;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.ralnerex.android.attachment.Clock;

final class CheckUpdateTask extends AsyncTask<Void, Void, Boolean> {

    final BetaUpdateNotifier owner;


    CheckUpdateTask(final BetaUpdateNotifier owner) {

        this.owner = owner;
    }

    @Override
    protected final Boolean doInBackground(final Void... ignored) {
        // Network access happens here, off the UI thread.
        return owner.hasNewerVersion();
    }

    @Override
    protected final void onPostExecute(final Boolean hasUpdate) {
        // Updates the static field shared by all notifiers, whatever the result.
        owner.lastCheckTime = Clock.currentTimeMillis();

        if (hasUpdate) {
            final NotificationManager notificationManager = (NotificationManager) owner.context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            final ApplicationInfo info = owner.context.getApplicationInfo();

            final String applicationName = (String) owner.context.getPackageManager().getApplicationLabel(info);

            final Intent notificationIntent = new Intent(
                    owner.context.getApplicationInfo().packageName + ".BETA_UPDATE_NOTIFICATION");
            notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notificationIntent.putExtra("url", owner.url);
            final PendingIntent intent = PendingIntent.getBroadcast(owner.context, 0, notificationIntent, 0);

            final String message = owner.description;
            final Notification n = new NotificationCompat.Builder(owner.context)
                    .setContentTitle(applicationName + " Beta")
                    .setContentText(message)
                    .setTicker(message)
                    .setSmallIcon(owner.iconRes)
                    .setContentIntent(intent)
                    .getNotification();
            // Dismissed once tapped.
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            // A fixed id, so a newer notification replaces the previous one instead of stacking.
            notificationManager.notify(Integer.MAX_VALUE, n);
        }
    }
}
