package com.ralnerex.android.control;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralnerex.util.Logger;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * C2DM push. Registers the device with Google's C2DM service for the sender id that the backend
 * names, keeps the registration id, and turns the registration and message intents that the
 * service delivers (through C2DMPushBroadcastReceiver and ChatPushIntentService) into
 * {@link C2DMPushEvent}s for the registered listeners. It also holds the user's push settings that
 * go out with push_settings: the push timeout, the auto-reply text and the away interval.
 * <p/>
 * A push message names its kind in the extra {@code e_type} (an event type name such as
 * {@code IM_CHAT}); its parameters come in the extras named after the parameter constants in lower
 * case ({@code e_from}, {@code e_msg}, ...).
 */
public final class C2DMPushControl {

    private static final String TAG = "C2DMPushControl";

    /**
     * Push timeout in minutes used until the user picks one (the first of push_timeout_values).
     */
    public static final String DEFAULT_PUSH_TIMEOUT = "15";

    private static final String PREF_REGISTRATION_ID = "C2DM_REGISTRATION_ID";

    /**
     * Kinds of push events: the registration outcome and the pushed messages.
     */
    public enum C2DMPushEventType {
        C2DM_REG_ERR_INVALID_SENDER,
        C2DM_REG_ERR_SERVICE_NOT_AVAILABLE,
        C2DM_REG_ERR_TOO_MANY_REGISTRATIONS,
        C2DM_REG_ERR_ACCOUNT_MISSING,
        C2DM_REG_ERR_AUTHENTICATION_FAILED,
        C2DM_REG_ERR_PHONE_REGISTRATION_ERROR,
        REGISTRATION_ID_CHANGED,
        IM_CHAT,
        IM_BUZZ,
        IM_DISCONNECT,
        XMS_MSG_RECEIVED
    }

    /**
     * Parameters of an IM push (chat, buzz, disconnect).
     */
    public enum C2DMPushMessageParams {
        E_SCREEN, E_FROM, E_TIMESTAMP, E_MSG, E_NETWORK, E_ACCOUNT, E_REASON
    }

    /**
     * Parameters of an XMS push.
     */
    public enum C2DMPushMessageParamsXMS {
        E_NAME, E_MESSAGE, E_USER
    }

    /**
     * Listeners; EventDispatchTask copies them under this set's lock.
     */
    final Set<C2DMPushListener> listeners = new HashSet<C2DMPushListener>();

    private final AppControl control;

    private String deviceToken;
    private Integer pushPort;
    private Integer pushTimeout;
    private volatile String registrationId;
    private volatile long lastPushTime = -1;

    /**
     * @param control     the application control
     * @param autoReply   the auto-reply text, or null
     * @param awayMinutes minutes after which the user shows as away (-1 for never)
     * @param pushTimeout minutes the backend keeps pushing after the app went offline
     */
    C2DMPushControl(final AppControl control, final String autoReply, final Integer awayMinutes,
                    final Integer pushTimeout) {
        this.control = control;
        setAutoReply(autoReply, awayMinutes, pushTimeout);
        registrationId = PreferenceManager.getDefaultSharedPreferences(control.getContext())
            .getString(PREF_REGISTRATION_ID, null);
    }

    /**
     * Asks the C2DM service to register this application for the given sender id. The service
     * answers with a REGISTRATION intent, handled by {@link #handleRegistration(Intent)}.
     */
    static void setSenderId(final Context context, final String senderId) {
        final Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
        registration.setPackage("com.google.android.gsf");
        registration.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registration.putExtra("sender", senderId);
        context.startService(registration);
    }

    public void addPushListener(final C2DMPushListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removePushListener(final C2DMPushListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Loads the stored registration id; it stays null while the device has none.
     */
    public void loadRegistration(final Context context) {
        registrationId = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_REGISTRATION_ID, null);
    }

    /**
     * Handles the REGISTRATION intent of the C2DM service: stores a new registration id, or reports
     * the registration error.
     */
    public void handleRegistration(final Intent intent) {
        final String error = intent.getStringExtra("error");
        final String newId = intent.getStringExtra("registration_id");
        if (error != null) {
            for (final C2DMPushEventType type : C2DMPushEventType.values()) {
                if (type.name().equals("C2DM_REG_ERR_" + error)) {
                    fireEvent(new C2DMPushEvent(type, error));
                    return;
                }
            }
            Logger.error(TAG, "Unknown C2DM registration error: " + error);
        } else if (newId != null) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(control.getContext());
            preferences.edit().putString(PREF_REGISTRATION_ID, newId).commit();
            registrationId = newId;
            fireEvent(new C2DMPushEvent(C2DMPushEventType.REGISTRATION_ID_CHANGED, newId));
        }
    }

    /**
     * Handles a pushed message (RECEIVE intent of the C2DM service) and notifies the listeners.
     */
    public void handleMessage(final Context context, final Intent intent) {
        lastPushTime = System.currentTimeMillis();
        final String kind = intent.getStringExtra("e_type");
        if (C2DMPushEventType.XMS_MSG_RECEIVED.name().equals(kind)) {
            final Map<C2DMPushMessageParamsXMS, String> params =
                new EnumMap<C2DMPushMessageParamsXMS, String>(C2DMPushMessageParamsXMS.class);
            for (final C2DMPushMessageParamsXMS param : C2DMPushMessageParamsXMS.values()) {
                params.put(param, intent.getStringExtra(param.name().toLowerCase(Locale.US)));
            }
            fireEvent(new C2DMPushEvent(C2DMPushEventType.XMS_MSG_RECEIVED, params));
        } else if (C2DMPushEventType.IM_CHAT.name().equals(kind) || C2DMPushEventType.IM_BUZZ.name().equals(kind)
            || C2DMPushEventType.IM_DISCONNECT.name().equals(kind)) {
            final Map<C2DMPushMessageParams, String> params =
                new EnumMap<C2DMPushMessageParams, String>(C2DMPushMessageParams.class);
            for (final C2DMPushMessageParams param : C2DMPushMessageParams.values()) {
                params.put(param, intent.getStringExtra(param.name().toLowerCase(Locale.US)));
            }
            fireEvent(new C2DMPushEvent(C2DMPushEventType.valueOf(kind), params));
        } else {
            Logger.error(TAG, "Ignoring push of unknown type: " + kind);
        }
    }

    /**
     * Notifies the listeners on the calling thread, which holds the push wake lock.
     */
    private void fireEvent(final C2DMPushEvent event) {
        new EventDispatchTask(this, event).run();
    }

    /**
     * Sets the push settings sent with the next push_settings request.
     */
    public void setAutoReply(final String autoReply, final Integer awayMinutes, final Integer pushTimeout) {
        this.deviceToken = autoReply;
        this.pushPort = awayMinutes;
        this.pushTimeout = pushTimeout;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public Integer getPushTimeout() {
        return pushTimeout;
    }

    /**
     * @return the auto-reply text sent with the push settings
     */
    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * @return the away interval in minutes sent with the push settings
     */
    public Integer getPushPort() {
        return pushPort;
    }

    /**
     * @return the time the last push message arrived, or -1
     */
    public long getLastPushTime() {
        return lastPushTime;
    }
}
