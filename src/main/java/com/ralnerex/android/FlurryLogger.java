package com.ralnerex.android;

import android.app.Activity;
import android.util.Log;

import com.ralnerex.android.ads.AdTargeting;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.Gender;
import com.flurry.android.f;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * To log interesting data points with Flurry.
 */
public final class FlurryLogger {

    private static boolean enabled = true;
    /**
     * Holds {event, elements} pairs logged while no session is active; they are replayed in order
     * by startSession.
     */
    private static final Queue<Object[]> pendingEvents = new LinkedList<Object[]>();

    /**
     * Set by startSession and cleared by endSession; while false, logEvent queues instead of
     * sending.
     */
    private static volatile boolean sessionActive = false;

    /**
     * Logs an error event.
     *
     * @param errorId      short description of error
     * @param errorMessage more detailed message, if available
     * @param errorClazz   the class of where error occurred
     */
    public static void logError(final FlurryLogger.ErrorType errorId, final String errorMessage, final Class errorClazz) {
        if (enabled) {
            try {
                // Unlike logEvent, errors are sent even without an active session; any exception,
                // including a null argument, is dropped so logging never disturbs the caller.
                f.a(errorId.name(), errorMessage, errorClazz.getName());
                final String message = "Logged error: " + errorId.name()
                        + " | " + errorMessage + " | " + errorClazz.getName();
            } catch (final Exception e) {
                // ignored
            }
        }
    }

    /**
     * Logs some event with the specified elements.
     *
     * @param event    the Event ID
     * @param elements map of parameters describing this event
     */
    public static void logEvent(final FlurryLogger.EventType event, final Map<String, String> elements) {
        if (enabled) {
            if (sessionActive) {
                try {
                    // elements may be null; the single-argument overload passes null.
                    f.a(event.name(), elements);
                    final String message = "Logged event: " + event.name() + " | " + elements;
                } catch (final Exception e) {
                    // ignored
                }
            } else {
                // queue until a session is active
                synchronized (pendingEvents) {
                    if (!sessionActive) {
                        pendingEvents.add(new Object[]{event, elements});
                        return;
                    }
                }
                logEvent(event, elements);
            }
        }
    }

    /**
     * Sets the user details.
     *
     * @param accountUID the UID of account
     * @param targetingData  the targeting data (age, gender)
     */
    public static void setUserDetails(final String accountUID, final AdTargeting targetingData) {
        if (enabled) {
            try {
                if (accountUID != null) {
                    // Only the MD5 hex of the UID is passed, never the raw UID.
                    f.b(AndroidUtils.md5Hex(accountUID));
                }
                if (targetingData != null) {
                    // An age of zero or below counts as unknown and is not sent.
                    if (targetingData.getAge() > 0) {
                        f.a(targetingData.getAge());
                    }
                    if (targetingData.getGender() != null) {
                        // MALE is sent as 1 and any other non-null gender as 0.
                        f.a(targetingData.getGender() == Gender.MALE ? (byte) 1 : (byte) 0);
                    }
                }
            } catch (final Exception e) {
                // ignored
            }
        }
    }

    /**
     * @return whether this object actually logs.
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Ends the session.
     * @param activity the top-parent activity
     */
    public static void endSession(final Activity activity) {
        if (enabled) {
            try {
                // Cleared before the library call, so events logged afterwards are queued even if
                // that call throws.
                sessionActive = false;
                f.a(activity);
            } catch (final Exception e) {
                // ignored
            }
        }
    }

    /**
     * Built during class initialisation, so AppControl.getInstance2 is called then; if it throws,
     * the default id stays and the error is logged.
     */
    private static final FlurryLogger instance = new FlurryLogger();

    private final String flurryId;

    private FlurryLogger() {
        // The default id; it is replaced only when the control reports an ralneRex net server.
        String idTmp = "FLURRY_API_KEY_PLACEHOLDER";
        try {
            AppControl control = AppControl.getInstance2();
            if (control.isRalnerexNetServer()) {
                idTmp = "FLURRY_NET_API_KEY_PLACEHOLDER";
            }
        } catch (final Exception e) {
            Log.e("FlurryLogger", "Could not load flurryID", e);
        }
        flurryId = idTmp;
    }

    /**
     * Gets the instance.
     *
     * @return the instance.
     */
    public static FlurryLogger getInstance() {
        return instance;
    }

    /**
     * After this start getting ready to call logEvent and logError.
     *
     * @param activity the top-parent activity
     */
    public static void startSession(final Activity activity) {
        if (enabled) {
            try {
                f.a();
                f.a(activity, instance.flurryId);
                // Set before draining so the replayed logEvent calls send directly instead of
                // re-queuing; the drain stops once the session ends.
                Object[] pendingEvent;
                synchronized (pendingEvents) {
                    sessionActive = true;
                    while (sessionActive && ((pendingEvent = pendingEvents.poll()) != null)) {
                        logEvent((FlurryLogger.EventType) pendingEvent[0], (Map<String, String>) pendingEvent[1]);
                    }
                }
            } catch (final Exception e) {
                // ignored
            }
        }
    }

    /**
     * Logs a single event without any elements.
     *
     * @param event the Event ID
     */
    public static void logEvent(final FlurryLogger.EventType event) {
        logEvent(event, null);
    }

    /**
     * Predefined error types.
     */
    public enum ErrorType {
        /** No activity found when starting the market. */
        MRKT_NO_ACT_ON_START_MARKET
    }

    /**
     * Predefined event types.
     */
    public enum EventType {
        /** application startup. */
        ACT_STARTUP,
        /** launched signin screen. */
        ACT_SIGNIN,
        /** launched signup screen. */
        ACT_SIGNUP,
        /** launched contacts screen. */
        ACT_CONTACTS,
        /** launched chats screen. */
        ACT_CHATS,
        /** launched main chat screen. */
        ACT_CURRENT_CHAT,
        /** launched account manager screen. */
        ACT_ACCOUNTS,
        /** launched add network screen. */
        ADD_NETWORK,
        /** launched settings screen. */
        ACT_SETTINGS,
        /** launched web display screen. */
        ACT_WEB,
        /** launched ad preview screen. */
        ACT_PRESTITIAL,
        /** launched offers wall from within the app. */
        ACT_OFFERS,
        /** launched remove ads screen. */
        ACT_REMOVE_ADS,
        /** opened my information dialog. */
        DLG_MY_INFO,
        /** opened buddy information dialog. */
        DLG_BUDDY_INFO,
        /** opened add buddy dialog. */
        DLG_ADD_BUDDY,
        /** opened edit account screen. */
        DLG_EDIT_ACCOUNT,
        /** opened add account screen. */
        DLG_ADD_ACCOUNT,
        /** opened about dialog. */
        DLG_ABOUT,
        /** opened emoticons dialog. */
        DLG_EMOTICONS,
        /** opened remove ads dialog. */
        DLG_REMOVEADS,
        /** received a recover success event. */
        RECOVER_SUCCESS,
        /** recover timed out. */
        RECOVER_TIMEOUT,
        /** recover canceled. */
        RECOVER_CANCELED,
        /** logged out. */
        LOGOUT,
        /** successful sign in. */
        EA_SIGNIN,
        /** successful sign up. */
        EA_SIGNUP,
        /** changed settings. */
        SETTINGS_CHANGED,
        /** disconnect. */
        EA_DISCONNECT,
        /** disconnect new login. */
        EA_DISCONNECT_NEWLOGIN,
        /** disconnect quit. */
        EA_DISCONNECT_QUIT,
        /** started market for xms purchase. */
        EA_MARKET_XMS,
        /** set display picture. */
        SET_DISPLAY_PICTURE,
        /** picture sent to buddy. */
        SEND_PICTURE,
        /** account loggedin. */
        ACCOUNT_LOGGEDIN,
        /** xms cross promotion. */
        XMS_CROSS_PROMOTION,
        /** C2DM is enabled. */
        C2DM_ENABLED,
        /** C2DM is disabled. */
        C2DM_DISABLED,
        /** Market is not supported. */
        MRKT_NOT_SUPPORTED,
        /** Market app purchasing has failed  or been cancelled. */
        MRKT_PURCHASE_ERROR,
        /** User was shown the offers universe experience. */
        OFFERS_SHOWN,
        /** Offer callback received either at the installation of an app or upon reward. */
        OFFER_CALLBACK_RECEIVED,
        /** Error has occurred. */
        ERROR_LOGGED,
        /** analytics: Ad targeting screen is shown. */
        TARGETING_SCREEN_SHOWN,
        /** analytics: Ad targeting screen is dismissed. */
        TARGETING_SCREEN_DISMISSED,
        /** analytics: Ad targeting info is provided. */
        TARGETING_INFO_PROVIDED,
        /** Facebook activity could not open the native app. */
        FACEBOOK_NATIVE_APP_ERROR
    }
}
