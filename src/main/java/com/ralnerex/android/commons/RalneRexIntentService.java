package com.ralnerex.android.commons;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the device awake from the moment a broadcast receiver hands it an intent
 * until the intent is handled.
 */
public abstract class RalneRexIntentService extends IntentService {

    private static PowerManager.WakeLock wakeLock;

    protected RalneRexIntentService(final String name) {
        super(name);
    }

    /**
     * Takes the wake lock and starts the given service with a copy of the intent.
     */
    public static void startWithWakeLock(final Class<? extends Service> serviceClass, final Context context,
                                         final Intent intent) {
        synchronized (RalneRexIntentService.class) {
            if (wakeLock == null) {
                final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, RalneRexIntentService.class.getName());
            }
            wakeLock.acquire();
        }
        context.startService(new Intent(intent).setClass(context, serviceClass));
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        try {
            handleIntent(this, intent);
        } finally {
            synchronized (RalneRexIntentService.class) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    /**
     * Handles one intent on the service's worker thread, with the wake lock held.
     */
    protected abstract void handleIntent(Context context, Intent intent);
}
