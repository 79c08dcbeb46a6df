package com.ralnerex.android.control;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ralnerex.android.R;

import java.util.Calendar;

/**
 * Broadcast receiver that registers itself at runtime for its own alarm action. It keeps the shown
 * counters and next-show time stamps for the prestitial, the local notification and the exit
 * notification in the default shared preferences.
 */
public class StitialControl extends BroadcastReceiver {

	/**
	 * The maximum number of times that the user will be reminded automatically if he has no messages
	 */
	private static final int AMOUNT_PRESTITIAL = 5;

	/**
	 * The maximum amount of pro-active local notifications we push to the user
	 */
	private static final int AMOUNT_LOCAL_NOTIFICATION = 5;

	/**
	 * The amount of days between two exit notifications
	 */
	private static final int DAYS_LOCAL_NOTIFICATION_REMINDER = 3;

	/**
	 * The amount of days to schedule the next prestitial if the user presses "Remind me later"
	 */
	private static final int DAYS_REMIND_ME_LATER = 3;
	
	/**
	 * The amount of days to schedule the next prestitial if we re-show it explicitly.
	 */
	private static final int DAYS_REMIND_ME_LATER_EXPLICIT = 1;

	/**
	 * The name of the key in the shared preferences written to when a prestitial is shown to the user
	 */
	private static final String STITIAL_SETTINGS_SHOWNAMOUNT = "stitial_settings_shown_amount";

	/**
	 * The name of the time stamp key in the shared preferences after which the next prestitial is shown
	 */
	private static final String STITIAL_SETTINGS_TIMESTAMP = "stitial_settings_timestamp";

	/**
	 * The name of the key in the shared preferences written to when a local notification was shown to the user
	 */
	private static final String NOTIFICATION_SETTINGS_ALARM_SHOWNAMOUNT = "local_notification_settings_alarm_shown_amount";

	/**
	 * The name of the time stamp key in the shared preferences after which the next exit notification is shown
	 */
	private static final String NOTIFICATION_SETTINGS_EXIT_TIMESTAMP = "notification_settings_exit_timestamp";

	/**
	 * The name of the key in the shared preferences written to when an exit notification was shown to the user
	 */
	private static final String NOTIFICATION_SETTINGS_EXIT_SHOWNAMOUNT = "notification_settings_exit_shown_amount";

	/**
	 * The broadcast code of the local intent broadcasted to this specific receiver
	 */
	private static final int NOTIFICATION_SETTINGS_BROADCAST_CODE = Integer.MAX_VALUE;
	
	/**
	 * The code with which we display our XMS get notification
	 */
	private static final int NOTIFICATION_SETTINGS_NOTIFICATION_CODE = 10;
	
	/**
	 * The name of the local intent broadcasted to this specific receiver
	 */
	private static final String NOTIFICATION_SETTINGS_ALARM_INTENT_ACTION = "com.ralnerex.android.control.StitialControl.ACTION";
	
	/**
	 * Amount of miliseconds in a day. Used for quick time stamp math
	 */
	private static final int MS_IN_A_DAY = 24 * 60 * 60 * 1000;

	private SharedPreferences preferences;
	private Context context;

	/**
	 * A stored time stamp of 0 means the key was never written. Only the first construction
	 * therefore schedules the prestitial one day ahead and starts the local notification cycle.
	 * The exit time stamp is set to now, so the first check after this passes its time condition.
	 */
	public StitialControl(Context context) {
		this.context = context;
		
		// init shared preferences
		preferences = PreferenceManager.getDefaultSharedPreferences(context);

		// set timestamp for the XMS prestitial
		if (getPrestitialTimeStamp() == 0) {
			// XMS is shown the very first time a day after the app start
			long oneDayInTheFuture = System.currentTimeMillis() + MS_IN_A_DAY;
			setPresitialTimeStamp(oneDayInTheFuture);
			
			// set up next local notification
			setupNextLocalNotification(false);
		}
		
		// Set time for next exit notification
		if(getExitNotificationTimeStamp() == 0) {
			// exit notification will be shown the first time it gets requested 
			setExitNotificationTimeStamp(System.currentTimeMillis());
		}
	}

	private boolean isXMSInstalled() {
		Intent launchInstalledXMSIntent = context.getPackageManager().getLaunchIntentForPackage("com.ralnerex.android.xms");
		return (launchInstalledXMSIntent != null);
	}

	/**
	 * Returns if a prestitial should be shown. Takes into account the amount of times that a prestitial was shown
	 * already and the current time stamp and the set next scheduled prestitial time stamp
	 * 
	 * @return Should show prestitial (true) or not (false)
	 */
	public boolean shouldPrestitialBeShown() {
		// This check has a side effect. Every call that returns true uses up one of the
		// AMOUNT_PRESTITIAL showings, so call it once per actual display.
		int msgAmount = Control.getInstance().getChatControl().getOverallNewMessageCount();
		
		int shownAmount = preferences.getInt(STITIAL_SETTINGS_SHOWNAMOUNT, 0);
		boolean shownTimeReached = System.currentTimeMillis() > getPrestitialTimeStamp();

		boolean shouldShow = shownTimeReached && shownAmount < AMOUNT_PRESTITIAL && msgAmount == 0 && !isXMSInstalled();
		if (shouldShow) {
			shownAmount++;
			setAmountOfTimesPrestitialShown(shownAmount);
		}

		return shouldShow;
	}

	/**
	 * Logic within this method should schedule the next prestitial to show the user if the user press "Remind me later"
	 * 
	 * @param explicit True if the call is an explicit and compulsory "Remind me later" call (after re-shown prestitial), false if the call originates from
	 * an automated cycle.
	 */
	public void remindMeLaterPrestitial(boolean explicit) {
		int days = explicit ? DAYS_REMIND_ME_LATER_EXPLICIT : DAYS_REMIND_ME_LATER;
		// MS_IN_A_DAY * days is int arithmetic. It stays below Integer.MAX_VALUE for up to 24 days
		// (86,400,000 * 24 = 2,073,600,000) and overflows from 25 days on.
		setPresitialTimeStamp(System.currentTimeMillis() + MS_IN_A_DAY * days);
	}
	
	/**
	 * The user closed the prestitial with do not show this ad again.
	 */
	public void neverShowPrestitial() {
		// Setting the counter to the cap makes the shownAmount < AMOUNT_PRESTITIAL test fail from
		// now on, whatever the time stamp.
		setAmountOfTimesPrestitialShown(AMOUNT_PRESTITIAL);
	}

	private void setAmountOfTimesPrestitialShown(int amount) {
		preferences.edit().putInt(STITIAL_SETTINGS_SHOWNAMOUNT, amount).commit();
	}

	private void setPresitialTimeStamp(long milliseconds) {
		preferences.edit().putLong(STITIAL_SETTINGS_TIMESTAMP, milliseconds).commit();
	}

	private long getPrestitialTimeStamp() {
		return preferences.getLong(STITIAL_SETTINGS_TIMESTAMP, 0);
	}
	
	/**
	 * Returns if a pro-active local notification should be shown to the user.
	 * @param count True if this will update the count of how often a local notification was already shown to the user
	 * @return true if local notification should be shown (not shown often enough yet and XMS is not installed), false otherwise
	 */
	public boolean shouldLocalNotificationBeShown(boolean count) {
		int alarmShownAmount = preferences.getInt(NOTIFICATION_SETTINGS_ALARM_SHOWNAMOUNT, 0);
		boolean shouldShow = alarmShownAmount < AMOUNT_LOCAL_NOTIFICATION && !isXMSInstalled();
		
		if(shouldShow && count) {
			// advance shown amount and save it
			alarmShownAmount++;
			preferences.edit().putInt(NOTIFICATION_SETTINGS_ALARM_SHOWNAMOUNT, alarmShownAmount).commit();
		} 
		
		return shouldShow;
	}
	
	/**
	 * Returns if a exit notification should be shown to the user. Will return true if the last exit notification was
	 * shown more than DAYS_LOCAL_NOTIFICATION_REMINDER days ago
	 * 
	 * @return True or false
	 */
	public boolean shouldExitNotificationBeShown() {
		int exitShownAmount = preferences.getInt(NOTIFICATION_SETTINGS_EXIT_SHOWNAMOUNT, 0);
		boolean shownTimeReached = System.currentTimeMillis() > getExitNotificationTimeStamp();
		
		// Uses the same cap as local notifications, but with its own counter.
		boolean shouldShow = shownTimeReached && exitShownAmount < AMOUNT_LOCAL_NOTIFICATION && !isXMSInstalled();
		if(shouldShow) {
			// advance shown amount and set next scheduled reminder
			exitShownAmount++;
			preferences.edit().putInt(NOTIFICATION_SETTINGS_EXIT_SHOWNAMOUNT, exitShownAmount).commit();
			
			// next notification will be shown in 3 days
			setExitNotificationTimeStamp(System.currentTimeMillis() + DAYS_LOCAL_NOTIFICATION_REMINDER * MS_IN_A_DAY);
		} 
		
		return shouldShow;
	}
	
	private void setExitNotificationTimeStamp(long milliseconds) {
		preferences.edit().putLong(NOTIFICATION_SETTINGS_EXIT_TIMESTAMP, milliseconds).commit();
	}
	
	private long getExitNotificationTimeStamp() {
		return preferences.getLong(NOTIFICATION_SETTINGS_EXIT_TIMESTAMP, 0);
	}
	
	/**
	 * Sets up a new local notification to be shown in 30 minutes or in three days at 8 pm.
	 */
	private void setupNextLocalNotification(boolean hourBefore) {
		// only setup if XMS is not installed and has not been shown often enough
		if(shouldLocalNotificationBeShown(!hourBefore)) {
			IntentFilter filter = new IntentFilter(NOTIFICATION_SETTINGS_ALARM_INTENT_ACTION);
			// The registration is undone in onReceive, and each scheduling registers again, so
			// only one registration is active per pending alarm.
			context.registerReceiver(this, filter);
			
			// normally the notification is shown in three days at 8 pm. If the user is using the app
			// when it triggers, it is postponed by 30 minutes instead
	        Calendar cal = Calendar.getInstance();
	        if(hourBefore) {
	        	// show notification in 30 minutes
	        	cal.add(Calendar.MINUTE, 30);
	        } else {
	        	// show notification three days in the future, 8 pm
	            // are we already beyond 8 pm?
	            cal.set(Calendar.MINUTE, 0);
	            // Both branches land on 20:00 three days ahead; seconds and milliseconds are kept.
	            // At 14:xx the time is set to 20:00 today, then 72 h are added. At 21:xx, 20+24-21
	            // = 23 h reach 20:00 tomorrow, then 48 h more.
	            if(cal.get(Calendar.HOUR_OF_DAY) < 20) {
	            	cal.set(Calendar.HOUR_OF_DAY, 20);
	            	cal.add(Calendar.HOUR, 24+24+24);
	            } else {
	            	cal.add(Calendar.HOUR, 20+24-cal.get(Calendar.HOUR_OF_DAY));
	            	cal.add(Calendar.HOUR, 24+24);
	            }
	        }

	        Intent notIntent = new Intent(NOTIFICATION_SETTINGS_ALARM_INTENT_ACTION);
	        // The fixed request code with FLAG_UPDATE_CURRENT yields an equal PendingIntent each
	        // time, so a new alarm replaces a pending one instead of adding a second.
	        PendingIntent sender = PendingIntent.getBroadcast(context, NOTIFICATION_SETTINGS_BROADCAST_CODE, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        AlarmManager am =(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	        // An RTC alarm does not wake the device; it is delivered the next time the device is
	        // awake.
	        am.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// local notification triggered.
		// only show notification if XMS is not installed. 
		// also, schedule new reminder
		this.context.unregisterReceiver(this);

		if (!isXMSInstalled()) {
	        boolean userActive = Control.getInstance().isAppActive();
	        
			// While the app is in use, nothing is shown and a retry is scheduled in 30 minutes.
			if(!userActive) {
				showLocalNotification();
			} 
			
			// set up next local notification
			// if user is active, set a closer time!
			setupNextLocalNotification(userActive);
		} 
	}
	
	public void showLocalNotification() {
		String notificationTitle = context.getString(R.string.xms_notification_title);
		String notificationBody = context.getString(R.string.xms_notification_body);
		
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.xms_notification_icon, notificationTitle, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		// Sound is used only in normal ringer mode; vibration also in vibrate mode. Both
		// preferences default to on.
		if(preferences.getBoolean("sounds", true) && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
        	notification.defaults |= Notification.DEFAULT_SOUND;
		}
    	if(preferences.getBoolean("vibration", true) && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
        	notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

    	Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.messenger-app.example/download")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		PendingIntent intendInt = PendingIntent.getActivity(context, NOTIFICATION_SETTINGS_NOTIFICATION_CODE, notificationIntent, 0);  
        notification.setLatestEventInfo(context, notificationTitle, notificationBody, intendInt);
         
        // The fixed id 10 makes a new notification replace the previous one instead of stacking.
        notificationManager.notify(NOTIFICATION_SETTINGS_NOTIFICATION_CODE, notification);
	}
}
