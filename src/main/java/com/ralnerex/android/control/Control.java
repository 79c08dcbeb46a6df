/*
 * Acts as the app's single controller: it builds and owns the SDK client, the account, contact and
 * chat controls, the push, notification and background helpers, and three single-thread executors.
 * It runs the connection lifecycle through ConnectionService, saves the session hash to default
 * shared preferences and restores it, and handles push registration, hibernation and sign-out.
 * Client callbacks arrive through AndroidClientEventHandler and the push listener, and Control
 * turns them into ControlEvents sent to registered listeners, usually on the notifier executor.
 * getInstance(Context) must run before getInstance(). Inside it, init wires the listeners, builds
 * the client from its params and then calls restoreState, whose flag makes connect reuse a stored
 * session.
 */
package com.ralnerex.android.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.ralnerex.android.AndroidHardwareInfo;
import com.ralnerex.android.ConnectionService;
import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.control.handlers.AndroidClientEventHandler;
import com.ralnerex.android.ui.helpers.MainHelper;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ClientEventHandler;
import com.ralnerex.sdk.ConnectionStatus;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.DispatchResultFuture;
import com.ralnerex.sdk.RalneRexClient;
import com.ralnerex.sdk.RalneRexClientParams;
import com.ralnerex.sdk.RecoverCallback;
import com.ralnerex.sdk.android.AndroidClient;
import com.ralnerex.sdk.android.AndroidClientParams;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.ChatControl;
import com.ralnerex.sdk.android.control.ContactControl;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.android.control.events.UpdateEventListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.account.im.UnsupportedIMTypeException;
import com.ralnerex.sdk.domain.chat.Chat;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.events.ClientUpdateEvent;
import com.ralnerex.sdk.events.EncryptionKeyEvent;
import com.ralnerex.sdk.events.ReconnectEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the push listener so that registration-ID changes, disconnect notices and pushed chat
 * or buzz messages reach stateChanged at the end of the class.
 */
public class Control implements C2DMPushControl.C2DMPushEventListener {
	private static final String LOGTAG = "Control";
	private static Control instance;
	private AccountControl accountControl;
	private ContactControl contactControl;
	private ChatControl chatControl;
	private ClientEventHandler clientEventHandler;
	private AndroidClientParams clientParams;

	private AndroidClient ralnerexClient;
	private String facebookConnectAppID;
	private String[] facebookConnectPermissions;
	private StitialControl stitialControl;

	private ExecutorService notifierService;
	private ExecutorService requestService;
	private ExecutorService downloaderService;

	/**
	 * Both values are in milliseconds and cap how long exit() waits for onSignoutCompleted: 20 000
	 * normally, and 150 000 when a push registration ID is present.
	 */
	static final long SIGNOUT_TIMEOUT = 20 * 1000; // 20 secs
	static final long SIGNOUT_TIMEOUT_WITH_PUSH = 150 * 1000; // 2.5 mins
	/**
	 * These three flags are volatile because executor tasks, timer threads and the UI thread read
	 * them. hibernating is the wait condition in disconnectInBackgroundMode. Once exited is set by
	 * exit(), registerListener and saveState do nothing.
	 */
	private volatile boolean isAppActive = false;
	private volatile boolean exited = false;
	private volatile boolean hibernating = false;
	/**
	 * Guarded by the activeActivities lock. onLogout sets it, and from then on addActiveActivity
	 * refuses new activities.
	 */
	private boolean isLoggingOut = false;
	/**
	 * A trimmed, non-blank user name given to startConnectService(String). getRecoverCallback uses
	 * it when no EAccount exists yet.
	 */
	private String connectingUser;
	/**
	 * Set only while the last ReconnectEvent reported CONNECTING.
	 * notifyReconnectingModeIfNecessary reads it before it emits RECONNECTING.
	 */
	private boolean reconnectingMode;
	/**
	 * A one-shot timer, replaced on every CONNECTING event, so at most one delayed RECONNECTING
	 * check is pending per new event.
	 */
	private Timer reconnectNofitierTimer;

	/**
	 * Activities that onLogout finishes. Access goes through the set's own monitor.
	 */
	private Set<Activity> activeActivities;

	private NotificationControl notificationControl;

	private BackgroundControl backgroundControl;

	/**
	 * Guarded by its own monitor. Dispatch iterates over a copy, so listeners may register or
	 * unregister while handling an event.
	 */
	private Set<ControlEventListener> listeners;

	private Context context;
	/**
	 * Holds one key at a time. getEncryptionKey clears it, so each key is handed out once.
	 */
	private String encryptionKey;

	/**
	 * Holds the last update event, which may be null, so setOnUpdateEventListener can replay it to
	 * a listener that registers later. startConnectService clears it.
	 */
	private ClientUpdateEvent lastUpdateEvent = null;
	private UpdateEventListener updateListener;
	/**
	 * Once true, a connection failure no longer raises an update event. This keeps the null update
	 * event to one per unconfirmed period.
	 */
	private boolean updateConfirmed;

	private final AndroidHardwareInfo androidHardwareInfo;

	private String surveyURL;

	/**
	 * Set when a push DISCONNECT names the MASTER network. While it is set, saveState stores no
	 * hash, and neither startConnectServiceIfNeeded nor peekOnline reconnects.
	 */
	private boolean masterDisconnected;

	/**
	 * Read and written under the Control monitor. The exit thread waits on it, and
	 * onSignoutCompleted sets it and wakes that thread.
	 */
	private boolean signoutCompleted;

	private String quickSearchFilter;

	private C2DMPushControl c2dmPushControl;

	private boolean accountOAuthAutoLoginOption;

	private MainHelper mainHelper;

	private ImageControl imageControl;

	/**
	 * A one-shot text slot: getAndCleanSharedClipboard returns it and clears it.
	 */
	private String sharedClipboard;
	
	/**
	 * True when restoreState found a complete saved session. It makes connect call
	 * reconnectSession instead of a fresh connect, and afterSessionRestored clears it.
	 */
	private volatile boolean restoredState;

	private boolean autoSigninMode;
	
	/**
	 * The constructor is private so instances come only from getInstance(Context). The executors
	 * are created before anything else, and init() must run after construction to build everything
	 * that depends on the context.
	 */
	private Control(Context context) {
		initServiceThreads();
		activeActivities = new HashSet<Activity>();
		listeners = new HashSet<ControlEventListener>(0);
		this.context = context;
		androidHardwareInfo = new AndroidHardwareInfo(context);
	}

	/**
	 * Each executor has a single thread, so tasks on one service run one at a time in submission
	 * order. A blocking dispatch therefore holds back every later request on the same service.
	 * resetState shuts these down and calls this method again for fresh ones.
	 */
	private void initServiceThreads() {
		requestService = Executors.newSingleThreadExecutor();
		notifierService = Executors.newSingleThreadExecutor();
		downloaderService = Executors.newSingleThreadExecutor();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		Log.d(LOGTAG, "init() called");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		this.imageControl = new ImageControl(context);
		
		String autoAwayMsg = preferences.getString("auto_reply", null);
		// Preferences store these values as strings, so they are parsed here. A missing
		// set_as_away gives -1.
		Integer autoAwayInterval = Integer.valueOf(preferences.getString("set_as_away", "-1"));
		Integer pushTimeout =  Integer.valueOf(preferences.getString("push_timeout", C2DMPushControl.DEFAULT_PUSH_TIMEOUT));
		// The push control is created only on API level 8 or higher. Otherwise it stays null, and
		// every isC2DMPushSupported check then turns push handling off.
		c2dmPushControl = (AndroidHardwareInfo.API_LEVEL >= 8) ? new C2DMPushControl(this, autoAwayMsg, autoAwayInterval, pushTimeout) : null;
		
		clientParams = new AndroidClientParams();
		// Copies every key in the raw client properties into clientParams. The inner finally
		// closes the stream even if parsing fails. Any exception replaces clientParams with an
		// empty instance, which drops keys that were already copied.
		try {
			InputStream clientPropsStream = context.getResources().openRawResource(R.raw.client);
			ResourceBundle props;
			try {
				props = new PropertyResourceBundle(clientPropsStream);
			} finally {
				clientPropsStream.close();
			}
			Enumeration<String> propKeys = props.getKeys();
			while (propKeys.hasMoreElements()) {
				String key = propKeys.nextElement();
				clientParams.setParameter(key, props.getString(key));
			}
		} catch (Exception e) {
			Log.d(LOGTAG, "Unable to set client properties", e);
			clientParams = new AndroidClientParams();
		}

		accountControl = new DefaultAccountControl();
		contactControl = new DefaultContactControl();
		chatControl = new DefaultChatControl(contactControl, accountControl);
		backgroundControl = new BackgroundControl(context);
		// Registration works here because exited is still false during init.
		registerListener(backgroundControl);

		notificationControl = new NotificationControl(context);
		registerListener(notificationControl);
		chatControl.registerListener(notificationControl);
		accountControl.registerListener(notificationControl);
		mainHelper = new MainHelper();
		// Push listeners are attached only when a push control exists, and Control itself listens
		// so stateChanged receives push events.
		if (isC2DMPushSupported()) {
			c2dmPushControl.registerListener(notificationControl);
			c2dmPushControl.registerListener(this);
			c2dmPushControl.registerListener(mainHelper);
		}
		registerListener(mainHelper);
		accountControl.registerListener(mainHelper);
		this.stitialControl = new StitialControl(context);
		
		// The client is built only after clientParams is complete, so initClientParams can see the
		// operatorName loaded from the raw resource.
		initRalnerexClient();
		this.restoreState();
		
	}

	private void initRalnerexClient() {
		// Reads the field through its getter and casts it back to the Android params type that
		// initClientParams and AndroidClient.init expect.
		AndroidClientParams clientParams = (AndroidClientParams) getClientParams();
		initClientParams(clientParams);
		ralnerexClient = new AndroidClient();
		clientEventHandler = new AndroidClientEventHandler(this);
		ralnerexClient.setEventHandler(clientEventHandler);
		ralnerexClient.init(clientParams);
	}

	private void initClientParams(AndroidClientParams clientParams) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			clientParams.setParameter("ralnerex.client.feversion", "" + packageInfo.versionName);
			clientParams.setParameter("ralnerex.client.build", "" + packageInfo.versionCode);
			clientParams.setParameter("ralnerex.client.deviceName", Build.BRAND + "_" + Build.DEVICE);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// On first run the operator name from the properties is saved to preferences. Later
			// runs reuse the saved value, even if the properties change.
			String operator = preferences.getString("SAVED_CLIENT_OPERATOR", null);
			if (operator == null) {
				operator = clientParams.getParameterValue("ralnerex.client.operatorName");
				preferences.edit().putString("SAVED_CLIENT_OPERATOR", operator).commit();
			}
			clientParams.setParameter("ralnerex.client.operatorName", operator);

		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public AndroidHardwareInfo getAndroidHardwareInfo() {
		return this.androidHardwareInfo;
	}


	public boolean isRestoredState() {
		return restoredState;
	}


	private void setRestoredState(boolean restoredState) {
		this.restoredState = restoredState;
	}
	
	
	/** 
	 * 
	 * retrieves the session info from the preferences and, if it is complete,
	 * sets the rebuilt EAccount on the accountControl. 
	 * 
	 * */
	void restoreState() {
		Log.d(LOGTAG, "restoreState() called");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String sessionHash = preferences.getString("SAVED_SESSION_INFO_HASH", null);	
		String userName = preferences.getString("ralnerexID", null);
		String password = preferences.getString("password", null);
		Log.d(LOGTAG, "previous session found: " + (sessionHash != null));
		if (sessionHash != null && userName != null && password != null) {
			EAccount eaToRestore = new EAccount(userName, password);
			eaToRestore.setHash(sessionHash);
			getAccountControl().setEAccount(eaToRestore);
			this.setRestoredState(true);				
			Log.d(LOGTAG, "Session set to RESTORE...");
		} else {
			this.setRestoredState(false);
			Log.d(LOGTAG, "NO session to RESTORE...");
		}
	}
	
	/**
	 * Does nothing after exit(). Otherwise it persists the EAccount hash, or clears any stored
	 * hash when there is no account, no hash, or the master is disconnected. A later restoreState
	 * therefore never sees a stale session.
	 */
	void saveState() {
		if(!this.exited) {
			Log.d(LOGTAG, "saveState() called!");
			EAccount eAccount = accountControl.getEAccount();
			// Example: masterDisconnected true gives a null sessionHash even with a valid account,
			// so the else branch removes the saved hash.
			String sessionHash = (!masterDisconnected && eAccount != null) ? eAccount.getHash() : null; 
			if(sessionHash != null) {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor prefEditor = preferences.edit();
				prefEditor.putString("SAVED_SESSION_INFO_HASH", sessionHash);
				prefEditor.commit();
				Log.d(LOGTAG, "Saving pushmode-info with sessionHash");
			} else {
				clearPersistedSessionData();
				Log.d(LOGTAG, "session hash == null....removing saved state!");
			}
		}
	}
	

	/**
	 * Queued on the request executor, so it runs after any requests already queued there. The
	 * restored flag is cleared first so later connects take the normal path. The steps below run
	 * one after another and block, and an exception stops the rest; it is only logged.
	 */
	private void afterSessionRestored() {
		getRequestService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(LOGTAG, "afterSessionRestored() called!");
					setRestoredState(false);
					requestSupportedNetworks();
					preloadOAUTHParams();
					getAccountControl().requestProfile();
					doRequestSurvey();
					if (isC2DMPushSupported()) {
						doConfigPushSettings();
					}
					Log.d(LOGTAG, "afterSessionRestored() ended!");
				} catch (Exception e) {
					Log.e(LOGTAG, "error on afterSessionRestored()", e);
				}
			}
		});
	}
	
	/**
	 * removes the session info from the application preferences
	 */
	public void clearPersistedSessionData() {
		Log.d(LOGTAG, "clearPersistedSessionData() called");
		SharedPreferences sharedPreferences = getSharedPreferences();
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.remove("SAVED_SESSION_INFO_HASH");
		edit.commit();
		Log.d(LOGTAG, "clearPersistedSessionData() ended");
	}

	/**
	 * Runs only while the factory has no session-supported networks, and blocks the calling thread
	 * on the dispatch result. A non-OK reply or any failure stores null networks. The finally
	 * block sends SUPPORTED_NETWORKS_UPDATED on this same thread in every case.
	 */
	public void requestSupportedNetworks() {
		IMAccountFactory accountFactory = getAccountControl().getIMAccountFactory();
		if (accountFactory.getSessionSupportedNetworks().isEmpty()) {
			String version = getClientParams().getParameterValue("ralnerex.client.version");
			String build = getClientParams().getParameterValue("ralnerex.client.build");
			String device = getClientParams().getParameterValue("ralnerex.client.deviceName");
			try {
				final Action supportedNetworksAction = getRalnerexClient().getActionFactory().createNetworkSupport(version, build, device);
				final DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(supportedNetworksAction);
				final DispatchResult result = resultFuture.get();
				Map<?, ?> params = result.getParameters();
				if ("OK".equalsIgnoreCase((String) params.get("e_result"))) {
					String supportedNetworks = (String) params.get("e_networks");
					accountFactory.setServerSupportedNetworks(supportedNetworks);
				} else {
					accountFactory.setServerSupportedNetworks(null);
				}
			} catch (Exception e) {
				Log.e("AccountControl", "Failed to request supportedNetworks", e);
				accountFactory.setServerSupportedNetworks(null);
			} finally {
				notifyStateChanged(new ControlEvent(ControlEvent.Type.SUPPORTED_NETWORKS_UPDATED), true);
			}
		}

	}

	public void requestSurvey() {
		getRequestService().execute(new Runnable() {
			@Override
			public void run() {
				doRequestSurvey();
			}
		});
	}
	
	/**
	 * Returns the later of the backend's last-line time and the last push timestamp, with -1 when
	 * neither source exists. Example: backend 1000 and no push control gives max(1000, -1) = 1000.
	 */
	public long getLastRemoteTimestamp() {
		long lastBackendMsgTime = -1L;
		if (this.ralnerexClient != null) {
			lastBackendMsgTime = this.ralnerexClient.getRemoteLastLineTime();
		}
		long lastC2DMMsgTime = (this.c2dmPushControl != null) ? this.c2dmPushControl.getLastC2DMTimestamp() : -1L;
		return Math.max(lastBackendMsgTime, lastC2DMMsgTime);
	}
	
	/**
	 * Blocks on the dispatch. A null result cancels the dispatch and reports SURVEY_REQUEST_FAIL.
	 * An OK reply with e_enabled equal to "true" stores the URL and sends SURVEY_RECEIVED before
	 * SURVEY_REQUEST_OK. Other OK replies send only SURVEY_REQUEST_OK, and a non-OK reply sends
	 * nothing.
	 */
	private void doRequestSurvey() {
		final Action requestSurveyAction = Control.getInstance().getRalnerexClient().getActionFactory()
				.createRequestSurvey(getAccountControl().getEAccount(), Control.getInstance().getClientParams());
		final DispatchResultFuture resultFuture = Control.getInstance().getRalnerexClient().dispatchAction(requestSurveyAction);
		try {
			DispatchResult result = resultFuture.get();
			if (result == null) {
				resultFuture.cancel(false);
				notifyStateChanged(new ControlEvent(ControlEvent.Type.SURVEY_REQUEST_FAIL));
			} else {
				Map<?, ?> params = result.getParameters();
				if ("OK".equalsIgnoreCase((String) params.get("e_result"))) {
					// This check is exact and case-sensitive, unlike the case-insensitive e_result
					// check above.
					boolean enabled = "true".equals(params.get("e_enabled"));
					if (enabled) {
						String surveyURL = (String) params.get("e_url");
						setSurveyURL(surveyURL);
						notifyStateChanged(new ControlEvent(ControlEvent.Type.SURVEY_RECEIVED));
					}
					notifyStateChanged(new ControlEvent(ControlEvent.Type.SURVEY_REQUEST_OK));
				}
			}
		} catch (Exception e) {
			// Exceptions, including a failed get() or a non-string e_result, end up here as
			// SURVEY_REQUEST_FAIL.
			notifyStateChanged(new ControlEvent(ControlEvent.Type.SURVEY_REQUEST_FAIL));
		}
	}

	public ImageControl getImageControl() {
		return this.imageControl;
	}

	public boolean isC2DMPushSupported() {
		return c2dmPushControl != null;
	}

	public boolean isC2DMPushEnabled() {
		// Push counts as enabled only when a registration ID exists, not just a push control.
		return c2dmPushControl != null && c2dmPushControl.getRegistrationID() != null;
	}

	public C2DMPushControl getC2DMPushControl() {
		return c2dmPushControl;
	}

	public MainHelper getMainHelper() {
		return mainHelper;
	}

	public boolean getAccountOAuthAutoLoginOption() {
		return accountOAuthAutoLoginOption;
	}

	public void setAccountOAuthAutoLoginOption(final boolean accountOAuthAutoLoginOption) {
		this.accountOAuthAutoLoginOption = accountOAuthAutoLoginOption;
	}
	
	/**
	 * Each value is returned once. A second call returns null until setSharedClipboard runs again.
	 */
	public String getAndCleanSharedClipboard() {
		String result = this.sharedClipboard;
		this.sharedClipboard = null;
		return result;
	}

	public void setSharedClipboard(String sharedClipboard) {
		this.sharedClipboard = sharedClipboard;
	}

	/**
	 * Listeners are removed first so no events reach them during teardown. Clearing instance makes
	 * getInstance() throw until getInstance(Context) builds a new Control. shutdownNow drops
	 * queued tasks and interrupts running ones.
	 */
	public void cleanup() {
		Log.d(LOGTAG, "cleanup() called");
		removeControlListeners();
		synchronized (this) {
			instance = null;
		}
		notifierService.shutdownNow();
		requestService.shutdownNow();
		downloaderService.shutdownNow();
		notificationControl.finish();
		backgroundControl.cancelAlarm();
	}

	private void removeControlListeners() {
		accountControl.unregisterListeners();
		contactControl.unregisterListeners();
		chatControl.unregisterListeners();
		unregisterListeners();
	}

	/**
	 * Clears only Control's own listener set. The sub-controls' listeners are cleared in
	 * removeControlListeners.
	 */
	public void unregisterListeners() {
		synchronized (listeners) {
			listeners.clear();
		}
	}
	

	/**
	 * Discards the saved session and the push registration, clears the account and the contact
	 * model, and shows each open chat's contact with IM account status 3. The executors and the
	 * client are then recreated, so queued or running requests on the old services are dropped.
	 * clientParams is reused and passes through initClientParams again.
	 */
	public void resetState() {
		Log.d(LOGTAG, "resetState() called");

		clearPersistedSessionData();
		this.setRestoredState(false);
		
		if (c2dmPushControl != null) {
			c2dmPushControl.unregisterPushC2DM(getContext());
		}
		accountControl.setEAccount(null);
		contactControl.getContactModelControl().clear();
		
		List<Chat> openChats = chatControl.getChats();
		for (Chat chat : openChats) {
			if (chat.getContact() != null) {
				chat.getContact().getIMAccount().setStatus(3);
				contactControl.notifyStateChanged(new ContactEvent(ContactEvent.Type.CONTACT_UPDATED, chat.getContact()));
			}
		}
		notifierService.shutdownNow();
		requestService.shutdownNow();
		downloaderService.shutdownNow();
		// New executors must exist before initRalnerexClient, because later calls submit work to
		// them.
		initServiceThreads();
		initRalnerexClient();
	}

	public ExecutorService getNotifierService() {
		return notifierService;
	}

	public ExecutorService getRequestService() {
		return requestService;
	}

	public ExecutorService getDownloaderService() {
		return downloaderService;
	}

	// this if block is added here as a safe guard. The startConnect service
	// might be called before.
	private void startConnectServiceIfNeeded() {
		// Restarts the service only when the client reports DISCONNECTED and the master has not
		// disconnected, and asks for the load-balanced reconnect path.
		if (getConnectionStatus() == ConnectionStatus.DISCONNECTED && !masterDisconnected) {
			startConnectService(true);
		}
	}

	public void startConnectService(String connectingUser) {
		// A null or blank user clears connectingUser, so getRecoverCallback then has no fallback.
		if (connectingUser != null && connectingUser.trim().length() > 0) {
			this.connectingUser = connectingUser.trim();
		} else {
			this.connectingUser = null;
		}
		startConnectService(false);
	}

	/**
	 * Clears any pending update event so a listener that registers later does not get one from an
	 * earlier attempt. The load-balance extra is added only when requested, and ConnectionService
	 * does the actual connecting.
	 */
	public void startConnectService(final boolean reconnectViaLoadBalance) {
		Log.d(LOGTAG, "startConnectService() called with reconnectViaLoadBalance:" + reconnectViaLoadBalance);
		lastUpdateEvent = null;
		Intent startIntent = new Intent(context, ConnectionService.class);
		if (reconnectViaLoadBalance) {
			startIntent.putExtra("com.ralnerex.android.ConnectionService.EXTRA_RECONNECT_VIA_LOADBALANCE", true);
		}
		context.startService(startIntent); //Start ConnectionService
	}

	public void stopConnectService() {
		Log.d(LOGTAG, "stopConnectService() called!");
		Intent startIntent = new Intent(context, ConnectionService.class);
		context.stopService(startIntent);
	}

	public ConnectionStatus getConnectionStatus() {
		return ralnerexClient.getConnectionStatus();
	}

	/**
	 * Runs synchronously on the caller's thread, from afterSessionRestored on the request
	 * executor. It fetches the Facebook Connect params only when that network is supported and the
	 * params are still missing, and it sends no events.
	 */
	void preloadOAUTHParams() {
		if (getAccountControl().getIMAccountFactory().isSupported(IMAccount.IMType.FBCONNECT)) {
			if (!isFacebookConnectParamsReady()) {
				Log.d(LOGTAG, "preloading OAUTH params for FacebookConnect");
				requestOAuthParams(IMAccount.IMType.FBCONNECT, true);
			}
		}
	}

	/**
	 * If the params are already cached, OAUTH_PARAMS_AVAILABLE is sent at once on the notifier
	 * executor. Otherwise the fetch is queued, and its result comes back as AVAILABLE or
	 * REQUEST_FAIL.
	 */
	public void requestOAuthParams(final IMAccount.IMType imType) {
		if (isFacebookConnectParamsReady()) {
			notifyStateChanged(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_AVAILABLE));
		} else {
			getInstance().getRequestService().execute(new Runnable() {
				@Override
				public void run() {
					requestOAuthParams(imType, false);
				}
			});
		}
	}

	/**
	 * Blocks on the dispatch. An OK reply stores the app ID and splits e_permissions on commas, so
	 * "a,b" becomes ["a","b"], then returns before the failure notice. A null result, a non-OK
	 * reply or an exception leads to OAUTH_PARAMS_REQUEST_FAIL, unless ignoreNotifications is set.
	 */
	void requestOAuthParams(final IMAccount.IMType imType, final boolean ignoreNotifications) {
		try {
			final Action requestGetOAuthParams = getRalnerexClient().getActionFactory().createGetOAuthParams(imType, false);
			DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(requestGetOAuthParams);
			DispatchResult result = resultFuture.get();
			if (result == null) {
				resultFuture.cancel(false);
			} else {
				Map<?, ?> params = result.getParameters();
				if ("OK".equalsIgnoreCase((String) params.get("e_result"))) {
					facebookConnectAppID = (String) params.get("e_appid");
					// A missing e_permissions throws on split. The catch turns that into a
					// failure, after facebookConnectAppID has already been set.
					facebookConnectPermissions = ((String) params.get("e_permissions")).split(",");
					if (!ignoreNotifications) {
						notifyStateChanged(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_AVAILABLE));
					}
					return;
				}
			}
			if (!ignoreNotifications) {
				notifyStateChanged(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_REQUEST_FAIL));
			}
		} catch (Exception e) {
			Log.e("Control", "Error requesting OAuth params", e);
			if (!ignoreNotifications) {
				notifyStateChanged(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_REQUEST_FAIL));
			}
		}
	}

	public String[] getFacebookConnectPermissions() {
		return facebookConnectPermissions;
	}

	public String getFacebookConnectAppID() {
		return facebookConnectAppID;
	}

	/**
	 * Both values must be present. A stored app ID without permissions still counts as not ready.
	 */
	boolean isFacebookConnectParamsReady() {
		return facebookConnectPermissions != null && facebookConnectAppID != null;
	}

	public void connect() {
		connect(false, false);
	}

	public void connect(final boolean reconnectViaLoadBalance) {
		connect(false, reconnectViaLoadBalance);
	}

	/**
	 * Does nothing while the client is CONNECTING or CONNECTED. Otherwise it connects on a new
	 * thread, using reconnectSession for a restored session, which ignores both flags. On failure
	 * it raises a null update event only while updateConfirmed is false and sets that flag, so a
	 * run of failures produces one update event and one CONNECTION_FAIL each.
	 */
	private void connect(final boolean ignoreIfReconnectFails, final boolean reconnectViaLoadBalance) {
		final ConnectionStatus connectionStatus = getConnectionStatus();
		Log.i(LOGTAG, "connect() called with connectionStatus = " + connectionStatus);
		if (!ConnectionStatus.CONNECTING.equals(connectionStatus) && !ConnectionStatus.CONNECTED.equals(connectionStatus)) {
			new Thread("startConn") {
				@Override
				public void run() {
					try {
						if(Control.this.isRestoredState()) {
							ralnerexClient.reconnectSession();
						} else {
							ralnerexClient.connect(ignoreIfReconnectFails, reconnectViaLoadBalance);
						}
						notifyStateChanged(new ControlEvent(ControlEvent.Type.CONNECTION_ESTABLISHED));
					} catch (Exception e) {
						Log.d(LOGTAG, "Connection could not be established!", e);
						if (!isUpdateConfirmed()) {
							setUpdateConfirmed(true);
							onClientNeedsUpdateEvent(null);
						}
						notifyStateChanged(new ControlEvent(ControlEvent.Type.CONNECTION_FAIL));
					}
				}
			}.start();
		}
	}

	/**
	 * Skipped when the master has disconnected or a connection is active. Otherwise it asks the
	 * backend on a separate thread whether messages wait. Waiting messages, or any failure, lead
	 * to connect(true, true). An empty answer sends PEEK_SUCCESSFUL.
	 */
	public void peekOnline(final int nextTimeoutInMinutes) {
		Log.i(LOGTAG, "peekOnline() called with next timeout in " + nextTimeoutInMinutes + " minutes");
		ConnectionStatus connectionStatus = getConnectionStatus();
		if (!masterDisconnected && !ConnectionStatus.CONNECTING.equals(connectionStatus) && !ConnectionStatus.CONNECTED.equals(connectionStatus)) {

			new Thread("peekThread") {
				@Override
				public void run() {
					try {
						boolean onlineMessages = ralnerexClient.peekForMessages(nextTimeoutInMinutes);
						if (onlineMessages) {
							connect(true, true);
						} else {
							notifyStateChanged(new ControlEvent(ControlEvent.Type.PEEK_SUCCESSFUL));
						}
					} catch (Exception e) {
						Log.e(LOGTAG, "Exception on peek", e);
						connect(true, true);
					}

				}
			}.start();
		}
	}

	/**
	 * Blocks the caller until the hibernate request finishes, then saves state and disconnects.
	 * When the client is not CONNECTED, no request is queued, hibernating stays false and the wait
	 * falls straight through.
	 */
	public void disconnectInBackgroundMode(final int offlineTime) {
		hibernating = false;
		Log.d(LOGTAG, "disconnectInBackgroundMode() called with 'offlineTime': " + offlineTime + ", ConnectionStatus: " + getConnectionStatus());
		if (getConnectionStatus() == ConnectionStatus.CONNECTED) {
			// Set before the task is submitted so the wait loop below cannot miss it, even if the
			// task has not started.
			hibernating = true;
			getRequestService().execute(new Runnable() {
				@Override
				public void run() {
					// The task holds the Control monitor while it works. The waiting caller
					// releases that monitor in wait(), so the two do not block each other.
					synchronized (Control.this) {
						try {
							RalneRexClient client = getRalnerexClient();
							// master must be told what to do when it goes
							// offline
							// (or is shutdown)
							if (!isC2DMPushEnabled()) {
								// Without a push registration ID, the server gets a timeout of
								// twice offlineTime, in the same unit. For example, offlineTime 15
								// gives pushTimeout 30, with null type and destination.
								int pushTimeout = 2 * offlineTime; // default to 2 times the hibernate period
								Log.d(LOGTAG, "Setting pushTimeout from disconnectInBackgroundMode with pushTimeout --> " + pushTimeout);
								doSendPushSettings(null, pushTimeout, null);
							}
							Action action = client.getActionFactory().createHibernate();
							DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(action);
							Log.d(LOGTAG, "hibernate dispatched...waiting for the response!");
							// A bounded wait. A null result means no reply in time, and the
							// dispatch is then cancelled with interruption allowed.
							DispatchResult result = resultFuture.get(30000L);
							if (result == null) {
								resultFuture.cancel(true);
							}
							Log.d(LOGTAG, "hibernate result --> " + result);
						} catch (Exception e) {
							Log.e(LOGTAG, "Failed to set the push_settings or hibernate...ignored!", e);
						} finally {
							Log.d(LOGTAG, "'hibernate' call performed!");
							// Clearing the flag and calling notifyAll in finally wakes the caller
							// even when push settings or hibernate fail.
							hibernating = false;
							Control.this.notifyAll();
						}
					}
				}
			});
		}

		if (hibernating) {
			Log.d(LOGTAG, "waiting for 'hibernate' completion!");
		}

		synchronized (this) {
			// Loops so a spurious wakeup, or a notifyAll from onSignoutCompleted on the same
			// monitor, does not end the wait early. Interrupts are swallowed, so only a cleared
			// flag ends it.
			while (hibernating) {
				try {
					this.wait();
				} catch (InterruptedException e) {
				}
			}
		}

		Log.d(LOGTAG, "calling disconnect()...");
		// save state here!
		saveState();
		disconnect();
	}

	public void disconnect() {
		try {
			// An IOException on disconnect is ignored on purpose, as the catch comment says.
			ralnerexClient.disconnect();
		} catch (IOException e) {
			// not really an issue so log nothing
		}
	}

	// uses the current EAccount when it is available, otherwise falls back
	// to the set connecting user
	public RecoverCallback getRecoverCallback() {
		// EAccount is used directly as the recover callback. The anonymous fallback gives only the
		// connecting user, with a null password and hash and the MASTER network. The result is
		// null when there is neither an account nor a connecting user.
		RecoverCallback recoverCallback = getAccountControl().getEAccount();
		if (recoverCallback == null && connectingUser != null) {
			recoverCallback = new RecoverCallback() {
				@Override
				public String getUser() {
					return connectingUser;
				}

				@Override
				public String getPassword() {
					return null;
				}

				@Override
				public String getNetwork() {
					return "MASTER";
				}

				@Override
				public String getHash() {
					return null;
				}
			};
		}
		return recoverCallback;
	}

	/**
	 * Queues doSendPushSettings on the request executor, so the caller never waits on the network.
	 */
	public void sendPushSettings(final String pushType, final int pushTimeout, final String pushRegID) {
		getRequestService().execute(new Runnable() {

			@Override
			public void run() {
				doSendPushSettings(pushType, pushTimeout, pushRegID);
			}
		});

	}

	/**
	 * pushType and pushRegID may be null, as in the hibernate path. Auto-away values come from the
	 * push control when one exists. e_pushdest is added only with a registration ID. The reply is
	 * awaited but not checked, and any failure is only logged.
	 */
	private void doSendPushSettings(final String pushType, final int pushTimeout, final String pushRegID) {
		try {
			RalneRexClient client = getRalnerexClient();
			Log.d(LOGTAG, "Setting pushTimeout to --> " + pushTimeout);
			String autoAwayMsg = (c2dmPushControl != null) ? c2dmPushControl.getAutoAwayMsg() : null;
			Integer autoAwayInterval =  (c2dmPushControl != null) ? c2dmPushControl.getAutoAwayInterval() : null;
			Action createPushSettings = client.getActionFactory().createPushSettings(pushType, pushTimeout, autoAwayMsg, autoAwayInterval, false);
			if (pushRegID != null) {
				createPushSettings.setParameter("e_pushdest", pushRegID);
			}
			DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(createPushSettings);
			resultFuture.get();
		} catch (Exception e) {
			Log.e(LOGTAG, "Failed to set the push_settings...ignored!", e);
		}
	}

	/**
	 * Does nothing without a push control. invalidatePrevious unregisters first, and a params
	 * request is queued only when the push control then has no registration ID.
	 */
	public void sendGetPushParams(boolean invalidatePrevious) {
		if (isC2DMPushSupported()) {
			if (invalidatePrevious) {
				c2dmPushControl.unregisterPushC2DM(context);
			}
			if (c2dmPushControl.getRegistrationID() == null) {
				getRequestService().execute(new Runnable() {
					@Override
					public void run() {
						doSendGetPushParams();
					}
				});
			}
		}
	}
	

	/**
	 * Blocks on the dispatch. An OK reply registers with the returned e_senderid. A non-OK reply
	 * only logs. A null result throws on isOk and is logged by the catch.
	 */
	private void doSendGetPushParams() {
		try {
			RalneRexClient client = getRalnerexClient();
			Action getPushParams = client.getActionFactory().createGetPushParams("c2dm");
			DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(getPushParams);
			DispatchResult result = resultFuture.get();
			Log.d(LOGTAG, "sendGetPushParams :: push settings result : " + result);	
			if (result.isOk()) {
				Log.d(LOGTAG, "sendGetPushParams() :: Received push parameters from backend.");
				String senderID = (String)result.getParameters().get("e_senderid");	
				c2dmPushControl.registerPushC2DM(context, senderID);
			} else {
				Log.d(LOGTAG, "sendGetPushParams() :: Did NOT receive push parameters from backend. Disabling C2DM push.");
			}

		} catch (Exception e) {
			Log.e(LOGTAG, "sendGetPushParams() :: Failed to get the push settings from backend! Disabling C2DM push.", e);
		}
	}

	
	/**
	 * Queues doConfigPushSettings, which must not run on the caller's thread because it blocks on
	 * dispatches.
	 */
	private void configPushSettingsIfNeeded() {
		if(isC2DMPushSupported()) {
			getRequestService().execute(new Runnable() {
				@Override
				public void run() {
					doConfigPushSettings();
				}
			});	
		}
	}

	/**
	 * If the device already has a registration ID, it sends c2dm push settings with the stored
	 * timeout. Otherwise it fetches push params so registration can start.
	 */
	private void doConfigPushSettings() {
		Log.d(LOGTAG, "doConfigPushSettingsIfNeeded() called");
		String regID = c2dmPushControl.getRegistrationID();
		Integer pushTimeout = getC2DMPushControl().getC2dmPushTimeout();
		Log.d(LOGTAG, "afterSessionRestored() regID: " + regID);
		Log.d(LOGTAG, "afterSessionRestored() pushTimeout: " + pushTimeout);
		if (regID != null) {
			doSendPushSettings("c2dm", pushTimeout, regID);	
		} else {
			doSendGetPushParams();
		}
		Log.d(LOGTAG, "doConfigPushSettingsIfNeeded() ended");
	}

	/**
	 * Throws until getInstance(Context) has created the instance, and again after cleanup() clears
	 * it.
	 */
	public static synchronized Control getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Please call getInstance(context) first");
		}
		return instance;
	}

	/**
	 * Creation and init run under the class lock, so concurrent first calls share one fully
	 * initialized instance. Later calls ignore their context and return the existing instance.
	 */
	public static synchronized Control getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		if (instance == null) {
			instance = new Control(context);
			instance.init();
			Log.d(LOGTAG, "Control initialized");
		}
		return instance;
	}

	public AccountControl getAccountControl() {
		return accountControl;
	}

	public ContactControl getContactControl() {
		return contactControl;
	}

	public ChatControl getChatControl() {
		return chatControl;
	}

	public StitialControl getStitialControl() {
		return this.stitialControl;
	}

	public AndroidClient getRalnerexClient() {
		return this.ralnerexClient;
	}

	public RalneRexClientParams getClientParams() {
		return clientParams;
	}

	public ClientEventHandler getClientEventHandler() {
		return clientEventHandler;
	}

	/**
	 * Only replaces the field that getClientEventHandler returns. It does not pass the handler to
	 * the client, which keeps the one set in initRalnerexClient.
	 */
	public void setClientEventHander(ClientEventHandler ceh) {
		clientEventHandler = ceh;
	}

	public void onConnectionStatusChanged(ConnectionStatus connectionStatus) {
		Log.i(LOGTAG, "onConnectionStatusChanged() called --> " + connectionStatus);
		// Only DISCONNECTED becomes a ControlEvent; other statuses are only logged.
		if (connectionStatus.equals(ConnectionStatus.DISCONNECTED)) {
			notifyStateChanged(new ControlEvent(ControlEvent.Type.DISCONNECTED));
		}
	}

	/**
	 * Dispatches a migrate request on the request executor and only logs the reply. Failures print
	 * a stack trace.
	 */
	public void onMigrateRequested() {
		getRequestService().execute(new Runnable() {
			@Override
			public void run() {
				RalneRexClient client = getRalnerexClient();
				try {
					Action action = client.getActionFactory().createMigrate();
					DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(action);
					DispatchResult result = resultFuture.get();
					Log.d(LOGTAG, "migrate result --> " + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void onMigrate(String server) {
		this.ralnerexClient.migrateServer(server);
	}

	public void onShutdownMessage(final String msg) {
		notifyStateChanged(new ControlEvent(ControlEvent.Type.SHUTDOWN_MESSAGE, msg));
	}

	/**
	 * Each event first clears reconnectingMode. CONNECTING sets it again and restarts a 60 000 ms
	 * timer that sends RECONNECTING only if the mode is still on when it fires, so a CONNECTED
	 * within a minute silences the timer without cancelling it. CONNECTED and DISCONNECTED act
	 * differently for restored and fresh sessions.
	 */
	public void onReconnectEvent(final ReconnectEvent event) {
		Log.d(LOGTAG, "onReconnectEvent() called --> " + event);
		reconnectingMode = false;
		if (event.getStatus().equals(ConnectionStatus.CONNECTING)) {
			reconnectingMode = true;
			if (reconnectNofitierTimer != null) {
				reconnectNofitierTimer.cancel();
			}
			reconnectNofitierTimer = new Timer();
			// Runs on the Timer's own thread. notifyStateChanged hands the event to the notifier
			// executor.
			reconnectNofitierTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					notifyReconnectingModeIfNecessary();
					reconnectNofitierTimer = null;
					Log.d(LOGTAG, "reconnectNofitierTimer notifying UI");
				}
			}, 60 * 1000);
			if(this.isRestoredState()) {
				notifyStateChanged(new ControlEvent(ControlEvent.Type.RECONNECTING_FROM_RESTORED_STATE));
			} 
			
		} else if (event.getStatus().equals(ConnectionStatus.CONNECTED)) {
			
			//at this point, if the state is restored this means we got a session restored successfully.
			if(this.isRestoredState()) {
				// the previous session is restored, so the saved data can be cleared
				// as it is being currently used
				clearPersistedSessionData();
				// afterSessionRestored clears the restored flag later, on the request executor. It
				// then refreshes networks, OAuth params, the profile, the survey and push
				// settings.
				afterSessionRestored();
				notifyStateChanged(new ControlEvent(ControlEvent.Type.RECONNECTED_FROM_RESTORED_STATE));
			} else {
				// A fresh connection only needs the push settings sent again; this happens only
				// when push is supported.
				configPushSettingsIfNeeded();
				notifyStateChanged(new ControlEvent(ControlEvent.Type.RECONNECTED));
			}
			FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.RECOVER_SUCCESS);
		} else if (event.getStatus().equals(ConnectionStatus.DISCONNECTED)) {
			if (isRestoredState()) {
				// A restored session that failed to reconnect loses its stored hash, so the next
				// start does not try that session again.
				clearPersistedSessionData();
			}
			if (event.isUserCancelled()) {
				notifyStateChanged(new ControlEvent(ControlEvent.Type.RECONNECT_CANCELED));
				FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.RECOVER_CANCELED);
			} else {
				notifyStateChanged(new ControlEvent(ControlEvent.Type.RECONNECT_TIMEOUT));
				FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.RECOVER_TIMEOUT);
			}
		}
	}

	/**
	 * Sends RECONNECTING first when in reconnecting mode. Then, on the request executor, it stores
	 * a non-empty e_key from an OK reply. Failures are swallowed, and toExecute runs afterwards in
	 * every case, so it may call getEncryptionKey and receive null.
	 */
	public void requestPublicKey(final Runnable toExecute) {
		notifyReconnectingModeIfNecessary();
		getRequestService().execute(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				RalneRexClient client = getRalnerexClient();
				Action action = client.getActionFactory().createPublicKey();
				DispatchResultFuture resultFuture = getRalnerexClient().dispatchAction(action);
				try {
					DispatchResult result = resultFuture.get();
					if (result == null) {
						resultFuture.cancel(false);
					} else {
						Map<?, ?> params = result.getParameters();
						if ("OK".equalsIgnoreCase((String) params.get("e_result"))) {
							String key = (String) params.get("e_key");
							if (key != null && key.length() > 0) {
								setEncryptionKey(key);
							}
						}
					}
				} catch (Exception e) {
				}
				if (toExecute != null) {
					toExecute.run();
				}
			}
		});
	}

	public void onEncryptionKeyEvent(EncryptionKeyEvent event) {
		setEncryptionKey(event.getKey());
	}

	public void setEncryptionKey(String key) {
		encryptionKey = key;
	}

	/**
	 * One-shot read: returns the key and clears it. Example: after setEncryptionKey("k"), the
	 * first call returns "k" and the second returns null.
	 */
	public String getEncryptionKey() {
		String key = encryptionKey;
		encryptionKey = null;
		return key;
	}

	public void notifyReconnectingModeIfNecessary() {
		if (reconnectingMode) {
			notifyStateChanged(new ControlEvent(ControlEvent.Type.RECONNECTING));
		}
	}

	/**
	 * Picks the wait limit, drops push registration, closes chat resources and sets exited before
	 * clearing listeners, so no later registration or ControlEvent gets through. A background
	 * thread then waits for onSignoutCompleted or the deadline, whichever comes first, and calls
	 * onLogout either way.
	 */
	public void exit() {
		long logoutTimeout;
		if (isC2DMPushEnabled()) {
			logoutTimeout = SIGNOUT_TIMEOUT_WITH_PUSH;
			Log.d(LOGTAG, "logout wait time set to: 10 minutes");
		} else {
			logoutTimeout = SIGNOUT_TIMEOUT;
			Log.d(LOGTAG, "logout wait time set to: 20 seconds");
		}
		Log.d(LOGTAG, "exit() called");
		if (isC2DMPushSupported()) {
			c2dmPushControl.unregisterPushC2DM(context);
		}

		((DefaultChatControl) getChatControl()).closeResources();
		FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.LOGOUT);
		exited = true;
		unregisterListeners();
		// Reset before signout() so a completion arriving during or right after signout still sets
		// the flag the wait loop checks.
		signoutCompleted = false;
		accountControl.signout();
		new Thread() {
			@Override
			public void run() {
				synchronized (Control.this) {
					// The deadline is fixed once, and each pass waits only the time left. With 20
					// 000 ms and a wakeup after 5 000, the next wait is about 15 000. wait(0)
					// would block without limit, so the loop breaks at zero instead.
					final long time = System.currentTimeMillis() + logoutTimeout;
					while (!signoutCompleted) {
						long diffTime = Math.max(0, time - System.currentTimeMillis());
						if (diffTime <= 0) {
							break;
						}
						try {
							Log.d(LOGTAG, "waiting to logout:: " + diffTime);
							Control.this.wait(diffTime);
						} catch (InterruptedException e) {
						}
					}
				}
				// Runs after a completed signout and after a timeout alike. It finishes the
				// tracked activities and stops the service, then may show the stitial
				// notification.
				Control.this.onLogout();
				if (stitialControl.shouldExitNotificationBeShown()) {
					stitialControl.showLocalNotification();
				}
			}
		}.start();
	}

	/**
	 * Synchronized because it sets the flag that the exit thread waits on under the same monitor,
	 * then wakes it. A clean signout clears the saved hash. A timed-out one, with push support,
	 * tells the user how long the server keeps pushing; any error there is only logged.
	 */
	public synchronized void onSignoutCompleted(final boolean timedOut) {
		Log.d(LOGTAG, "onSignoutCompleted called with 'timedOut':" + timedOut);
		if (timedOut == false) {
			clearPersistedSessionData();
		} else {
			if (isC2DMPushSupported()) {
				try {
					int pushTimeoutResId;
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
					Integer pushTimeoutSetting = Integer.valueOf(preferences.getString("push_timeout", 
							C2DMPushControl.DEFAULT_PUSH_TIMEOUT));
					// Maps the saved push_timeout to a duration string. For example, "720" gives
					// for_12_hours, and any value other than 60, 720 or Integer.MAX_VALUE falls
					// back to for_15_minutes. The text replaces the "%@" marker in
					// unable_to_logout.
					switch (pushTimeoutSetting) {
					case 60:
						pushTimeoutResId = R.string.for_1_hour;
						break;
					case 720:
						pushTimeoutResId = R.string.for_12_hours;
						break;
					case Integer.MAX_VALUE:
						pushTimeoutResId = R.string.on_the_server;
						break;
					default:
						pushTimeoutResId = R.string.for_15_minutes; 
						break;
					}
					String unableToLogoutMsg = context.getString(R.string.unable_to_logout);
					final String logoutFailureMessage = unableToLogoutMsg.replace("%@", context.getString(pushTimeoutResId));
					// Posting to the main looper lets this method run on any thread, since Toast
					// must be shown from the UI thread.
					Handler toastHandler = new Handler(context.getMainLooper());
					toastHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context,logoutFailureMessage, Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					Log.e(LOGTAG, "Fail trying to inform logout failure to the user.",e);
				}
			}
		}
		signoutCompleted = true;
		this.notifyAll();
	}

	public boolean hasExited() {
		return exited;
	}

	public boolean isConnected() {
		// Returns false before a client exists instead of dereferencing a null client.
		return ralnerexClient == null ? false : ConnectionStatus.CONNECTED.equals(ralnerexClient.getConnectionStatus());
	}

	public synchronized boolean isAutoSigninMode() {
		return autoSigninMode;
	}

	public synchronized void setAutoSigninMode(boolean autoSigninMode) {
		this.autoSigninMode = autoSigninMode;
	}

	/**
	 * Ignored after exit(). A SingleInstanceEventListener first evicts one registered listener of
	 * exactly the same class, whatever that listener's own type, so the new listener replaces the
	 * old one. Subclasses are treated as different classes. HashSet equality then prevents exact
	 * duplicates.
	 */
	public void registerListener(ControlEventListener listener) {
		if (!exited) {
			synchronized (listeners) {
				if (listener instanceof SingleInstanceEventListener) {
					ControlEventListener toBeRemoved = null;
					for (ControlEventListener element : listeners) {
						if (element.getClass().equals(listener.getClass())) {
							toBeRemoved = element;
							break;
						}
					}
					if (toBeRemoved != null) {
						listeners.remove(toBeRemoved);
					}
				}
				listeners.add(listener);
			}
		}
	}

	public void unregisterListener(ControlEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Takes a snapshot of the listener set under its lock and calls each listener without holding
	 * it. sameThread delivers inline on the caller. Otherwise the event goes to the notifier
	 * executor, in order, and is dropped once that executor has been shut down.
	 */
	private void notifyStateChanged(final ControlEvent event, boolean sameThread) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Set<ControlEventListener> listenersCopy;
				synchronized (listeners) {
					listenersCopy = new HashSet<ControlEventListener>(listeners);
				}
				for (ControlEventListener listener : listenersCopy) {
					listener.stateChanged(event);
				}
			}
		};
		if (sameThread) {
			r.run();
		} else if (!getNotifierService().isShutdown()) {
			getNotifierService().execute(r);
		}
	}

	public void notifyStateChanged(final ControlEvent event) {
		notifyStateChanged(event, false);
	}

	/**
	 * Acts only on a real change. With a push control, battery saving is forced on; otherwise it
	 * comes from the batterysaving preference. Going visible cancels the background alarm and
	 * restarts the connection when needed. Going invisible saves state before the background
	 * preparation.
	 */
	public void setAppActiveState(boolean newIsAppActiveState) {
		Log.d(LOGTAG, "setAppActiveState() called: " + newIsAppActiveState);
		if (newIsAppActiveState != isAppActive) {
			Log.d(LOGTAG, "state != isAppActive");
			isAppActive = newIsAppActiveState;
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			boolean batterySaving = (isC2DMPushSupported()) ? true : preferences.getBoolean("batterysaving", false);
			Log.d(LOGTAG, "batterySaving: " + batterySaving);
			if (isAppActive) {
				prepareForegroundService();
				notifyStateChanged(new ControlEvent(ControlEvent.Type.APP_MADE_VISIBLE));
			} else {
				prepareBackgroundService(batterySaving);
				notifyStateChanged(new ControlEvent(ControlEvent.Type.APP_MADE_INVISIBLE));
			}
		}
	}

	public boolean isAppActive() {
		return isAppActive;
	}

	private void prepareBackgroundService( boolean batterySaving ) {
		Log.d(LOGTAG, "prepareBackgroundService() called! " + batterySaving);
		saveState();
		backgroundControl.prepareBackgroundService(batterySaving);
	}

	private void prepareForegroundService() {
		Log.d(LOGTAG, "prepareForegroundService() called!");
		backgroundControl.cancelAlarm();
		startConnectServiceIfNeeded();
	}

	/**
	 * The event may be null, as connect passes on failure. It is still stored and forwarded, so
	 * listeners must accept null.
	 */
	public void onClientNeedsUpdateEvent(ClientUpdateEvent e) {
		lastUpdateEvent = e;
		if (updateListener != null) {
			updateListener.stateChanged(e);
		}
	}

	/**
	 * Immediately replays the last stored event, possibly null, to the new listener. Passing null
	 * only removes the listener.
	 */
	public void setOnUpdateEventListener(UpdateEventListener l) {
		updateListener = l;
		if (updateListener != null) {
			updateListener.stateChanged(lastUpdateEvent);
		}
	}

	public UpdateEventListener getOnUpdateEventListener() {
		return updateListener;
	}

	public boolean isUpdateConfirmed() {
		return updateConfirmed;
	}

	public void setUpdateConfirmed(boolean b) {
		updateConfirmed = b;
	}

	public void cancelReconnect() {
		if (ralnerexClient != null) {
			ralnerexClient.cancelReconnect();
		}
	}

	/**
	 * Sets isLoggingOut under the same lock addActiveActivity uses, so no activity can register
	 * while the tracked ones are finished, and then stops the connection service.
	 */
	public void onLogout() {
		Log.d(LOGTAG, "onLogout() called");
		synchronized (activeActivities) {
			isLoggingOut = true;
			for (Activity a : activeActivities) {
				a.finish();
			}
		}
		stopConnectService();
	}

	/**
	 * Returns false, and does not track the activity, once logout has begun.
	 */
	public boolean addActiveActivity(Activity activity) {
		synchronized (activeActivities) {
			boolean added = false;
			if (!isLoggingOut) {
				activeActivities.add(activity);
				added = true;
			}
			return added;
		}
	}

	public void removeActiveActivity(Activity activity) {
		synchronized (activeActivities) {
			activeActivities.remove(activity);
			// Wakes any thread waiting on the activity set after a removal.
			activeActivities.notifyAll();
		}
	}

	public NotificationControl getNotificationControl() {
		return notificationControl;
	}

	public Context getContext() {
		return context;
	}

	public String getSurveyURL() {
		return surveyURL;
	}

	public void setSurveyURL(String surveyURL) {
		this.surveyURL = surveyURL;
	}

	public boolean isMasterDisconnected() {
		return masterDisconnected;
	}

	public void setMasterDisconnected(boolean masterDisconnected) {
		this.masterDisconnected = masterDisconnected;
	}

	public boolean isReconnectingMode() {
		return reconnectingMode;
	}

	public String getQuickSearchFilter() {
		return quickSearchFilter;
	}

	SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Null-safe equality: an unchanged value, including null to null or "ab" to "ab", is only
	 * logged. A change such as "ab" to null stores the value and sends QUICKSEARCH_UPDATED with
	 * it.
	 */
	public void setQuickSearchFilter(final String quickSearchFilter) {
		if (!(quickSearchFilter == this.quickSearchFilter || (quickSearchFilter != null && quickSearchFilter
				.equals(this.quickSearchFilter)))) {
			this.quickSearchFilter = quickSearchFilter;
			notifyStateChanged(new ControlEvent(ControlEvent.Type.QUICKSEARCH_UPDATED, quickSearchFilter));
		} else {
			Log.d(LOGTAG, "ignoring given quickSearchFilter: " + quickSearchFilter + ", current filter: "
					+ this.quickSearchFilter);
		}
	}

	@Override
	public void stateChanged(C2DMPushControl.C2DMPushEvent event) {

		switch ((C2DMPushControl.C2DMPushEventType) event.getType()) {
		// When connected, the new registration ID goes to the server at once. Otherwise, if the
		// app is in the background, the background control is told to schedule its disconnect
		// automatically, and the connection service is started when allowed.
		case REGISTRATION_ID_CHANGED:
			Log.d(LOGTAG, "Handling the REGISTRATION_ID_CHANGED");
			if (isConnected()) {
				Log.d(LOGTAG, "Already connected, " +
						"sending push settings... ");
				sendPushSettings("c2dm", getC2DMPushControl().getC2dmPushTimeout(), getC2DMPushControl().getRegistrationID());
			} else {
				if(!isAppActive()) {
					Log.d(LOGTAG, "Setting to auto schedule the background disconnect.");
					backgroundControl.setAutoScheduleBackgroundDisconnect(true);
				}
				startConnectServiceIfNeeded();
			}
			break;
		case DISCONNECT:
			// The payload is cast unchecked to the push parameter map that the push control
			// supplies for these event types.
			Map<C2DMPushControl.C2DMPushMessageParams, String> pushMsgParams = (Map<C2DMPushControl.C2DMPushMessageParams, String>) event.getData();
			String disconnectedNetwork = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_NETWORK);
			// Only a MASTER disconnect stops automatic reconnects and drops the saved session.
			// Other networks are ignored here.
			if ("MASTER".equals(disconnectedNetwork)) {
				Control.getInstance().setMasterDisconnected(true);
				Control.getInstance().clearPersistedSessionData();
			}
			break;
		case BUZZ:
		case CHAT:
			handlePushChatMessage(event);
			break;
		default:
		}
	}

	/**
	 * Turns a pushed chat or buzz into a chat line for the matching contact. Nothing happens
	 * without an EAccount. An unknown account is created from the network name, and an unsupported
	 * network logs the error and drops the message.
	 */
	private void handlePushChatMessage(C2DMPushControl.C2DMPushEvent event) {
		Log.d(LOGTAG, "handlePushChatMessage() called with: C2DMPushEvent: " + event);
		Map<C2DMPushControl.C2DMPushMessageParams, String> pushMsgParams = (Map<C2DMPushControl.C2DMPushMessageParams, String>) event.getData();

		String screenName = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_SCREEN);
		String from = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_FROM);
		String timestamp = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_TIMESTAMP);
		Log.d(LOGTAG, new StringBuilder("chat info:: from:").append(from).append("; timestamp:").append(timestamp).append(";").toString());
		
		String pushMessageContent = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_MSG);
		String network = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_NETWORK);
		String account = pushMsgParams.get(C2DMPushControl.C2DMPushMessageParams.E_ACCOUNT);
		EAccount eAccount = accountControl.getEAccount();
		if (eAccount != null) {
			IMAccount imAccount = eAccount.findAccount(network, account);
			if (imAccount == null) {
				// the account is not known yet, so create it from the network type
				try {
					IMAccount.IMType imType = IMAccount.IMType.getIMTypeByName(network);
					imAccount = accountControl.getIMAccountFactory()
							.getIMAccount(imType, account);
				} catch (UnsupportedIMTypeException e) {
					Log.e("NotificationControl", "Error creating the IMAccount...", e);
				}
			}
			if (imAccount != null) {
				Contact c = contactControl.retrieveContactFromModel(from, imAccount, true);
				c.setScreenName(screenName);
				ChatLine chatLine = new ChatLine(pushMessageContent, false);
				long chatTimestamp = -1;
				// Uses the pushed timestamp when it parses. An empty, missing or unparsable value,
				// or a parsed -1, falls back to the last remote time if it is positive, else to
				// the current time. For example, "abc" with no remote time gives the current time.
				if (timestamp != null && timestamp.length() > 0) {
					try {
						chatTimestamp = Long.parseLong(timestamp);
					} catch (Exception e) {
						//ignore and fall back to the last remote time or the current date
					}
				}
				if (chatTimestamp == -1) {
					long lastRemoteLineTime = getLastRemoteTimestamp();
					if (lastRemoteLineTime > 0L) {
						chatTimestamp = lastRemoteLineTime;
					} else {
						chatTimestamp = new Date().getTime();
					}
				}
				chatLine.setDate(new Date(chatTimestamp));
				// BUZZ lines are flagged and stored through addBuzz, and CHAT lines go through
				// addChatLine.
				if (event.getType() == C2DMPushControl.C2DMPushEventType.BUZZ) {
					chatLine.setBuzz(true);
					chatControl.addBuzz(c, chatLine);
				} else {
					chatControl.addChatLine(c, chatLine);
				}
			}
		}

	}

}
