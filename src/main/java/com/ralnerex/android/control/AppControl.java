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
import android.text.ClipboardManager;
import android.util.Log;

import com.ralnerex.android.ConnectionService;
import com.ralnerex.android.DeviceCapabilities;
import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.R;
import com.ralnerex.android.ads.AdsController;
import com.ralnerex.android.ads.AdsFactory;
import com.ralnerex.android.control.C2DMPushControl.C2DMPushEventType;
import com.ralnerex.android.control.C2DMPushControl.C2DMPushMessageParams;
import com.ralnerex.android.control.handlers.ClientEventHandler;
import com.ralnerex.android.ui.ads.MainHelper;
import com.ralnerex.android.util.battery.BatteryPolicy;
import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.ClientInfo;
import com.ralnerex.sdk.ConnectionState;
import com.ralnerex.sdk.PendingResponse;
import com.ralnerex.sdk.Response;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.Transport;
import com.ralnerex.sdk.android.AndroidClient;
import com.ralnerex.sdk.android.AndroidConfig;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ChatController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.events.ControlEvent;
import com.ralnerex.sdk.android.control.events.ControlListener;
import com.ralnerex.sdk.android.control.events.GenericListener;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatLineFactory;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.events.ErrorEvent;
import com.ralnerex.sdk.events.MessageEvent;
import com.ralnerex.sdk.events.ReconnectEvent;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Global class managing all the statefulness of the application. This should
 * be accessed from any part of the app requiring access to information on
 * anything else than the current Activity or behaviour not related to the
 * Activity.
 */
public final class AppControl implements C2DMPushListener {

  private static final String TAG = "Control";

  private static AppControl instance;

  private static volatile boolean cleanedUp = false;

  /**
   * ExecutorService for background requests.
   */
  private ExecutorService backgroundExecutor;

  /**
   * ExecutorService dispatching control events to the listeners.
   */
  private ExecutorService eventExecutor;

  /**
   * ExecutorService handed out for reconnect work.
   */
  private ExecutorService reconnectExecutor;

  /**
   * Account control, managing the current accounts and events related to those
   * accounts.
   */
  /*package*/ com.ralnerex.sdk.android.control.AccountController accountControl;

  private com.ralnerex.sdk.android.control.ContactController contactControl;

  private com.ralnerex.sdk.android.control.ChatController conversationControl;

  /**
   * The current notification control.
   */
  private com.ralnerex.android.ui.ads2.ActivityNavigator notificationControl;

  private com.ralnerex.android.ads.AdsController adControl;

  private MediaControl mediaControl;

  private com.ralnerex.android.control.BackgroundControl backgroundControl;

  /*package*/ C2DMPushControl pushControl;

  // COMPONENTS

  /**
   * Application context.
   */
  /*package*/ final Context context;

  private final ClipboardManager clipboard;

  private com.ralnerex.android.control.NotificationControl eventControl;

  /**
   * SDK client managing the connection to the backend and exposing the
   * SDK functionality to the Control.
   */
  private AndroidClient sdkClient;

  /*package*/ com.ralnerex.sdk.android.AndroidConfig sdkSettings;

  /**
   * Data store for Thumbnails/Photos.
   */
  private PhotoCache dataStore;

  /**
   * Current search filter.
   */
  private String quickSearchFilter;

  private final com.ralnerex.android.DeviceCapabilities appInfo;

  /**
   * Indicates the device is offline.
   */
  private boolean offline;

  /**
   * Indicates an internal reconnect is in progress.
   */
  private boolean reconnecting;

  /**
   * Registered activities.
   */
  private final Set<Activity> activities;

  private String[] oauthPermissions;

  private String pendingNotice;

  /**
   * Event handler for the SDK client.
   */
  private com.ralnerex.sdk.Client connectionListener;

  private com.ralnerex.android.ui.ads.MainHelper uiControl;

  private com.ralnerex.sdk.android.control.events.GenericListener controlEventListener;

  /**
   * Override set through setServerUrl(); used for the session when no account is signed in.
   */
  /*package*/ String overrideServer;

  /**
   * True if logout is in progress.
   */
  private volatile boolean logoutInProgress = false;

  /**
   * True if the app is in foreground and "active", false otherwise.
   */
  private volatile boolean appActive = false;

  private boolean sessionFlagged;

  /**
   * Timer firing 60 seconds after a reconnect has started.
   */
  /*package*/ Timer reconnectTimer;

  /**
   * Control event listeners.
   */
  /*package*/ final Set<com.ralnerex.sdk.android.control.events.ControlListener> sdkEventListeners;

  /**
   * True while the hibernate task started by disconnectInBackground() is running.
   */
  volatile boolean backgroundDisconnect = false;
  volatile boolean restoredSession;
  private boolean signingOut;
  private String pendingKey;

  /**
   * Cached link to the survey to show.
   */
  /*package*/ String surveyUrl;

  private boolean batterySaving;
  private volatile boolean loginCompleted;
  private volatile boolean loggedIn;
  private boolean shuttingDownApp = false;
  private ErrorEvent lastEvent = null;

  /**
   * Constructor.
   *
   * @param context the application context
   */
  private AppControl(final Context context) {
    // Executors are created before anything that could queue work on them.
    createExecutors();

    // Initialize the data structures.
    activities = new HashSet<Activity>();
    // A synchronized set because listeners are added and removed from several threads. Iterating
    // it requires holding its lock.
    sdkEventListeners = Collections.synchronizedSet(new HashSet<com.ralnerex.sdk.android.control.events.ControlListener>(0));

    this.context = context;
    appInfo = new com.ralnerex.android.DeviceCapabilities(context);
    clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
  }

  /**
   * Initialize the Control.
   * <p/>
   * This should be called (only once) as soon as possible as part of the
   * application initialization.
   *
   * @param context the application context, which all the other Control methods
   *                will be acquiring by getContext().
   * @return the main Control object to be used for interacting with the Model.
   */
  public static synchronized AppControl create(final Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }
    // A second call returns the existing instance and ignores the new context. cleanedUp is reset
    // only when a fresh instance is built after cleanup().
    if (instance == null) {
      cleanedUp = false;
      instance = new AppControl(context);
      instance.initControls();
    }
    return instance;
  }

  private void createExecutors() {
    // Create the executors.
    reconnectExecutor = Executors.newSingleThreadExecutor();
    eventExecutor = Executors.newSingleThreadExecutor();
    backgroundExecutor = Executors.newSingleThreadExecutor();
  }

  public static synchronized AppControl getInstance() {
    if (instance == null) {
      // The exception type tells "never created" apart from "already cleaned up".
      throw cleanedUp ? new ControlStateException("Control is already cleaned up.") :
              new IllegalStateException("Please call getInstance(context) first");
    }
    return instance;
  }

  /**
   * Same as {@link #getInstance()}.
   */
  public static AppControl getInstance2() {
    return getInstance();
  }

  /**
   * Notifies the listeners of the given event, either right away or on the event executor.
   */
  private void dispatchEvent(final ControlEvent eventType, final boolean force) {
    // With force the listeners run synchronously on the caller's thread. Otherwise events are
    // queued on the single-thread event executor, so they reach listeners in posting order. Once
    // that executor is shut down by signOut() or cleanup(), non-forced events are dropped without
    // notice.
    final ControlEventNotifier notifier = new ControlEventNotifier(this, eventType);
    if (force) {
      notifier.run();
    } else {
      if (!eventExecutor.isShutdown()) {
        eventExecutor.execute(notifier);
      }
    }
  }

  /**
   * Requests the survey settings and posts the outcome as control events.
   */
  final void requestSurvey() {
    final AndroidClient client = getConnectionManager();
    final PendingResponse pendingResponse =
            client.send(client.getRequestFactory().createSurveyRequest(accountControl.getCurrentAccountInfo(), sdkSettings));
    try {
      final Response response = pendingResponse.await();
      // A null reply means nothing arrived. The pending request is cancelled and a failure is
      // posted.
      if (response == null) {
        pendingResponse.cancel(false);
        dispatchEvent(new ControlEvent(ControlEvent.Type.SURVEY_REQUEST_FAIL), false);
      } else {
        Map<String, Object> props = response.getProperties();
        // Only an "OK" result (compared case-insensitively) produces events. Any other result
        // posts nothing at all. e_enabled must be exactly the string "true". SURVEY_RECEIVED is
        // posted before SURVEY_REQUEST_OK.
        if ("OK".equalsIgnoreCase((String) props.get("e_result"))) {
          if ("true".equals(props.get("e_enabled"))) {
            surveyUrl = (String) props.get("e_url");
            dispatchEvent(new ControlEvent(ControlEvent.Type.SURVEY_RECEIVED), false);
          }
          dispatchEvent(new ControlEvent(ControlEvent.Type.SURVEY_REQUEST_OK), false);
        }
      }
    } catch (Exception e) {
      dispatchEvent(new ControlEvent(ControlEvent.Type.SURVEY_REQUEST_FAIL), false);
    }
  }

  /**
   * Stores a chat line received through push for the given contact.
   */
  private void showChatNotification(final Object eventType, final String displayName, final String from, final String timestamp,
                                    final String msg, final String network, final String account) {

    IMAccount imAccount =
            accountControl.getAccountByType(IMAccount.IMType.getIMTypeByName(network), account);
    // An unknown account is created on the fly. If the network is unsupported, only a log entry is
    // written and no chat line is stored.
    if (imAccount == null) {
      try {
        imAccount = accountControl.addAccount(network, account, false);
      } catch (UnsupportedNetworkException e) {
        Log.e("NotificationControl", "Error creating the IMAccount...", e);
      }
    }

    if (imAccount != null) {
      Contact contact = contactControl.getOrCreateContact(from, imAccount, true);
      contact.setDisplayName(displayName);
      ChatLine chatLine = ChatLineFactory.parse(msg).withVerified(false);

      // -1 marks "no usable timestamp". An empty or unparsable value, and a pushed value of
      // exactly "-1", all fall back to the last activity time. If that is 0 or less, the current
      // time is used. For example, "abc" with no known activity gives the time of now.
      long pushTimestamp = -1;
      if (timestamp != null && timestamp.length() > 0) {
        try {
          pushTimestamp = Long.parseLong(timestamp);
        } catch (Exception e) {
        }
      }
      if (pushTimestamp == -1) {
        // Fall back to the last activity time
        pushTimestamp = getLastActivityTime();
        pushTimestamp = pushTimestamp <= 0 ? new Date().getTime() : pushTimestamp;
      }
      chatLine.withDate(new Date(pushTimestamp));

      // A buzz is marked as one and passed to deleteMessage, which stores it as replaceMessage
      // does. Every other push type replaces the message.
      if (eventType == C2DMPushEventType.IM_BUZZ) {
        chatLine.withBuzz(true);
        conversationControl.deleteMessage(contact, chatLine);
      } else {
        conversationControl.replaceMessage(contact, chatLine);
      }
    }
  }

  /**
   * Starts a connect thread unless the client is already connecting or connected.
   */
  /*package*/ void startConnect(boolean skipTest, final boolean batterySave) {
    ConnectionState connectionStatus = getConnectionManager().getState();

    // A new connect thread is started only when the client is neither connecting nor connected.
    if (!(ConnectionState.CONNECTING.equals(connectionStatus) ||
            ConnectionState.CONNECTED.equals(connectionStatus))) {
      new ConnectThread(this, "startConn", skipTest, batterySave).start();
    }
  }

  /**
   * Creates the needed ControlListener implementations, ex., create accounts
   * listener.
   * <p/>
   * This method should only be called once, as in getInstance().
   */
  private void initControls() {
    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    // Push related preferences
    final String manualReplyText = settings.getString("auto_reply", null);
    // A non-numeric stored value throws NumberFormatException out of create().
    final Integer awayMessage = Integer.valueOf(settings.getString("set_as_away", "-1"));
    final Integer pushTimeout = Integer.valueOf(settings.getString("push_timeout", C2DMPushControl.DEFAULT_PUSH_TIMEOUT));

    // Setup Push
    pushControl = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) ?
            new C2DMPushControl(this, manualReplyText, awayMessage, pushTimeout) : null;

    sdkSettings = new AndroidConfig();

    try {
      final ResourceBundle settingsBundle =
              new PropertyResourceBundle(context.getResources().openRawResource(R.raw.ralnerex));
      final Enumeration<String> keys = settingsBundle.getKeys();
      while (keys.hasMoreElements()) {
        final String key = keys.nextElement();
        final String settingValue = settingsBundle.getString(key);
        if (settingValue != null && !settingValue.startsWith("${")) {
          // unresolved "${...}" placeholders are skipped
          sdkSettings.setParameter(key, settingValue);
        }
      }
    } catch (Exception e) {
      // Any failure while reading the bundle discards keys that were already applied, by starting
      // over with an empty config.
      sdkSettings = new AndroidConfig();
    }

    accountControl = new AccountControl();
    contactControl = new ContactControl();
    conversationControl = new com.ralnerex.android.control.ChatController(contactControl, accountControl);
    backgroundControl = new com.ralnerex.android.control.BackgroundControl(context);
    addListener(backgroundControl);

    eventControl = new com.ralnerex.android.control.NotificationControl(context);
    addListener(eventControl);
    conversationControl.addChatListener(eventControl);
    accountControl.addAccountListener(eventControl);

    // control event listeners
    notificationControl = new com.ralnerex.android.ui.ads2.ActivityNavigator(context, this);
    uiControl = new com.ralnerex.android.ui.ads.MainHelper(this, notificationControl);
    if (isPushEnabled()) {
      pushControl.addPushListener(eventControl);
      pushControl.addPushListener(this);  // Delegate the push event to AppControl
      pushControl.addPushListener(uiControl);
    }

    addListener(uiControl);
    accountControl.addAccountListener(uiControl);
    adControl = AdsFactory.createAdsController(context);
    adControl.start();
    mediaControl = new MediaControl();
    mediaControl.addListener((com.ralnerex.android.control.ChatController) conversationControl);
    // Must run after sdkSettings is filled, because the client is initialised from it.
    initSdkClient();

    dataStore = new PhotoCache(context);

    final SharedPreferences sharedPreferences = getPreferences();
    final String sessionHash = sharedPreferences.getString("SAVED_SESSION_INFO_HASH", null);
    final String clientHash = sharedPreferences.getString("SAVED_CLIENT_HASH", null);
    final String savedRalneRexID = sharedPreferences.getString("ralnerexID", null);
    final String savedRalneRexPw = sharedPreferences.getString("password", null);
    // A session is restored only when all four preferences are present. Removing either hash is
    // enough to stop a restore.
    if (sessionHash != null && savedRalneRexID != null && savedRalneRexPw != null && clientHash != null) {
      final EAccount savedMasterAccount = new EAccount(savedRalneRexID, savedRalneRexPw);
      savedMasterAccount.setSessionHash(sessionHash);
      savedMasterAccount.setClientHash(clientHash);
      accountControl.setCurrentAccount(savedMasterAccount);
      restoredSession = true;
    } else {
      restoredSession = false;
    }

    // Disables HTTP keep-alive only on releases older than Froyo.
    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
      System.setProperty("http.keepAlive", "false");
    }
  }

  private void initSdkClient() {
    final AndroidConfig clientSettings = sdkSettings;
    try {
      final PackageManager packageManager = context.getPackageManager();
      final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);

      // Appending "" turns the int versionCode into text. A null versionName becomes the text
      // "null".
      clientSettings.setParameter("ralnerex.client.feversion", packageInfo.versionName + "");
      clientSettings.setParameter("ralnerex.client.build", packageInfo.versionCode + "");
      clientSettings.setParameter("ralnerex.client.deviceName", Build.BRAND + "_" + Build.DEVICE);
      final SharedPreferences sharedPreferences = getPreferences();
      String operatorName = sharedPreferences.getString("SAVED_CLIENT_OPERATOR", null);
      // The operator name is resolved once and cached in the preferences. Later runs reuse the
      // first value.
      if (operatorName == null) {
        operatorName = clientSettings.translate("ralnerex.client.operatorName");
        sharedPreferences.edit().putString("SAVED_CLIENT_OPERATOR", operatorName).commit();
      }

      clientSettings.setParameter("ralnerex.client.operatorName", operatorName);
    } catch (PackageManager.NameNotFoundException e) {
    }

    connectionListener = new ClientEventHandler(this);
    // getConnectionManager() synchronizes on this same monitor, so it cannot return a client
    // before init() has finished.
    synchronized (this) { //CREATE A NEW INSTANCE OF THE ANDROID CLIENT.
      sdkClient = new AndroidClient();
      sdkClient.setEventHandler(connectionListener);
      sdkClient.init(clientSettings);
    }
  }

  private void clearSdkEventListeners() {
    synchronized (sdkEventListeners) {
      sdkEventListeners.clear();
    }
  }

  private void reconnectIfDisconnected() {
    // don't connect if the user chose to stay offline.
    if (getConnectionManager().getState() == ConnectionState.DISCONNECTED && !offline) {
      startConnectService(true);
    }
  }

  private boolean hasOAuthPermissions() {
    // Any non-null array counts, even one from an empty permission string.
    return oauthPermissions != null;
  }

  /**
   * Request the C2DM push settings.
   */
  /*package*/
  final void sendGetPushParams() {
    try {
      final Transport transport = getConnectionManager();
      // Blocks until the reply arrives. Any failure, including a missing reply, is only logged.
      // The sender id is stored even when the property is absent.
      Response response = transport.send(transport.getRequestFactory().createPushParamsRequest("c2dm")).await();
      if (response.isSuccess()) {
        //The backend should return the sender id to be use with c2dm.
        final String senderId = (String) response.getProperties().get("e_senderid");
        C2DMPushControl.setSenderId(context, senderId);
      }
    } catch (Exception e) {
      Log.e(TAG, "sendGetPushParams() :: Failed to get the push settings from backend! Disabling C2DM push.", e);
    }
  }

  /**
   * Sends the push settings for the current registration id, or requests the
   * push parameters when there is no registration id yet.
   */
  final void afterSessionRestored() {
    // Precondition: push must be enabled, because pushControl is read without a null check. A
    // missing registration id makes this request the push parameters instead.
    final String registrationId = pushControl.getRegistrationId();
    final Integer pushTimeout = pushControl.getPushTimeout();
    if (registrationId != null) {
      queuePushSettings("c2dm", pushTimeout.intValue(), registrationId);
    } else {
      sendGetPushParams();
    }
  }

  /**
   * Sends the given push settings to the backend.
   *
   * @param pushMode
   * @param pushTimeout
   * @param pushDest
   */
  /*package*/
  final void queuePushSettings(final String pushMode, final int pushTimeout, final String pushDest) {
    try {
      final Transport transport = getConnectionManager();
      final String pushId;
      final Integer pushPort;
      // With push disabled, the device token and port are sent as null.
      if (pushControl != null) {
        pushId = pushControl.getDeviceToken();
        pushPort = pushControl.getPushPort();
      } else {
        pushId = null;
        pushPort = null;
      }
      final Attributes pushRequest =
              transport.getRequestFactory().createPushRequest(pushMode, pushTimeout, pushId, pushPort, false);
      // e_pushdest is attached only for a non-null destination.
      if (pushDest != null) {
        pushRequest.setAttribute("e_pushdest", pushDest);
      }
      transport.send(pushRequest).await();
    } catch (Exception e) {
      Log.e(TAG, "Failed to set the push_settings...ignored!", e);
    }
  }

  public static boolean isRalnerexNetServer() {
    // Static, yet it goes through getInstance(), so it throws before create() or after cleanup().
    String serverUrl = getInstance().sdkSettings.translate("ralnerex.server.socketUrl");
    return serverUrl != null && serverUrl.contains("im-backend.example");
  }

  /**
   * @param loadBalanceReconnect If true, reconnection will be made via loadbalance
   */
  private void startConnectService(final boolean loadBalanceReconnect) {
    // Clears the last error, so a listener set later through setEventListener does not receive a
    // stale one.
    lastEvent = null;

    final Intent intent = new Intent(context, ConnectionService.class);
    if (loadBalanceReconnect) {
      intent.putExtra("com.ralnerex.android.ConnectionService.EXTRA_RECONNECT_VIA_LOADBALANCE", true);
    }
    context.startService(intent);
  }

  /*
   * Public methods.
   */

  /**
   * Gets the list of OAuth permissions returned by the backend.
   *
   * @return null if the permissions were not successfully received.
   */
  public final String[] getOAuthPermissions() {
    return oauthPermissions;
  }

  /**
   * Connects SDK
   */
  public final void connect() {
    startConnect(false, false);
  }

  /**
   * Disconnects SDK.
   */
  public final void disconnect() {
    try {
      if (false) throw new IOException();
      getConnectionManager().flush();
    } catch (final IOException ex) {
      // do nothing
    }
  }

  public final ClientInfo getSession() {
    ClientInfo cachedSession = accountControl.getCurrentAccountInfo();
    // The credentials provider is used only when no account is signed in and a server override is
    // set. Otherwise the result can be null.
    if (cachedSession == null && overrideServer != null) {
      cachedSession = new MasterCredentialsProvider(this);
    }
    return cachedSession;
  }

  public final AccountController getAccountControl() {
    return accountControl;
  }

  public final ContactController getContactControl() {
    return contactControl;
  }

  public final ChatController getConversationControl() {
    return conversationControl;
  }

  public final AdsController getAdControl() {
    return adControl;
  }

  /**
   * @return the SDK connection manager
   */
  public final synchronized AndroidClient getConnectionManager() {
    return sdkClient;
  }

  public final Translator getSdkSettings() {
    return sdkSettings;
  }

  public final void refreshSession() {
    backgroundExecutor.execute(new MigrateTask(this));
  }

  public final boolean shouldBatterySave() {
    return BatteryPolicy.isBatterySavingEnabled(accountControl.getCurrentAccountInfo(), getPreferences());
  }

  public final String consumeKey() {
    // Read and clear. The first call returns the key, and later calls return null until a new
    // one arrives.
    String result = pendingKey;
    pendingKey = null;
    return result;
  }

  public final void notifyReconnecting() {
    if (reconnecting) {
      dispatchEvent(new ControlEvent(ControlEvent.Type.RECONNECTING), false);
    }
  }

  public final void logout() {
    // 20 seconds, or 150 seconds when a push registration id already exists. The registration
    // check runs before loadRegistration reloads it.
    long timeout = TimeUnit.SECONDS.toMillis(20);
    if (hasPushRegistration()) {
      timeout = TimeUnit.SECONDS.toMillis(150);
    }
    if (isPushEnabled()) {
      pushControl.loadRegistration(context);
    }

    // save the counters
    uiControl.saveCounters();
    ((com.ralnerex.android.control.ChatController) conversationControl).clearChatStore();
    FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.LOGOUT);
    eventControl.setActive(false);
    // Set before the listeners are cleared, so addListener() rejects any listener registered
    // during logout.
    logoutInProgress = true;
    sdkEventListeners.clear();
    // When the client is already disconnected and the user is offline, no disconnect is sent and
    // the logout is pending at once.
    if (getConnectionManager().getState().equals(ConnectionState.DISCONNECTED) && offline) {
      logoutPending = true;
    } else {
      // Cleared before the disconnect, so a sign-out that completes at once is not overwritten.
      logoutPending = false;
      accountControl.disconnect();
    }
    new LogoutWaitThread(this, timeout).start();
  }

  public final boolean isLogoutInProgress() {
    return logoutInProgress;
  }

  public final boolean isConnected() {
    final AndroidClient client = getConnectionManager();
    // A missing client counts as not connected.
    if (client == null) return false;
    return ConnectionState.CONNECTED.equals(client.getState());
  }

  public final synchronized boolean isSigningOut() {
    return signingOut;
  }

  public final boolean isAppActive() {
    return appActive;
  }

  public final GenericListener getEventListener() {
    return controlEventListener;
  }

  public final boolean isSessionFlagged() {
    return sessionFlagged;
  }

  public final void flush() {
    final AndroidClient manager = getConnectionManager();
    if (manager != null) {
      manager.stop();
    }
  }

  /**
   * Asks all the currently running Activities to finish.
   */
  public final void shutdownApp() {
    synchronized (activities) {
      // Set under the same lock that registerActivity() takes, so no activity can register after
      // this loop. Nothing shown here resets the flag, and startService() also checks it.
      shuttingDownApp = true;
      final Iterator<Activity> iterator = activities.iterator();
      while (iterator.hasNext()) {
        iterator.next().finish();
      }
    }
    // finish using the service
    context.stopService(new Intent(context, ConnectionService.class));
  }

  public final com.ralnerex.android.control.NotificationControl getEventControl() {
    return eventControl;
  }

  public final com.ralnerex.android.ui.ads2.ActivityNavigator getNotificationControl() {
    return notificationControl;
  }

  public final void peekOnline(final int timeout) {
    final ConnectionState connectionStatus = getConnectionManager().getState();

    // Skipped while the user stays offline, or while a connection is already connecting or
    // established.
    if (!offline && !(ConnectionState.CONNECTING.equals(connectionStatus) ||
            ConnectionState.CONNECTED.equals(connectionStatus))) {
      final PeekThread peekThread = new PeekThread(this, "peekThread", timeout);
      peekThread.start();
    }
  }

  @Override
  public final void onPushEvent(final C2DMPushEvent event) {
    // Types not listed in the switch are ignored.
    final C2DMPushEventType c2dmPushEventType = event.getType();
    switch (c2dmPushEventType) {
      case REGISTRATION_ID_CHANGED: {
        // When connected, only the new registration is sent. Otherwise the background control is
        // brought to the foreground if the app is inactive, and a reconnect starts unless the user
        // chose to stay offline.
        if (isConnected()) {
          queuePushSettingsAsync("c2dm", pushControl.getPushTimeout().intValue(), pushControl.getRegistrationId());
        } else {
          if (!appActive) {
            backgroundControl.setForeground(true);
          }
          reconnectIfDisconnected();
        }
        break;
      }
      case IM_BUZZ:
      case IM_CHAT: {
        Map<String, Object> params = (Map<String, Object>) event.getParams();
        String displayName = (String) params.get(C2DMPushMessageParams.E_SCREEN);
        String from = (String) params.get(C2DMPushMessageParams.E_FROM);
        String timestamp = (String) params.get(C2DMPushMessageParams.E_TIMESTAMP);
        String msg = (String) params.get(C2DMPushMessageParams.E_MSG);
        String network = (String) params.get(C2DMPushMessageParams.E_NETWORK);
        String account = (String) params.get(C2DMPushMessageParams.E_ACCOUNT);

        showChatNotification(event.getType(), displayName, from, timestamp, msg, network, account);
        break;
      }
      case IM_DISCONNECT: {
        // IM account disconnect received
        if (!isConnected()) {
          EAccount ralneRexAccount = accountControl.getCurrentAccountInfo();
          Map<String, Object> params = (Map<String, Object>) event.getParams();
          String network = (String) params.get(C2DMPushMessageParams.E_NETWORK);
          if (ralneRexAccount != null && "MASTER".equals(network) &&
                  ralneRexAccount.getUserId().equalsIgnoreCase((String) params.get(C2DMPushMessageParams.E_ACCOUNT))) {
            // the main account was disconnected.
            AppControl.getInstance().setOffline(true);
            AppControl.getInstance().clearSavedSession();
            eventControl.handleEAccountDisconnected(event);
          }
        }
        break;
      }
    }
  }

  /**
   * Posts the given event to all the listeners.
   *
   * @param event the event to propagate
   */
  public final void postEvent(final ControlEvent event) {
    dispatchEvent(event, false);
  }

  public final void addListener(ControlListener listener) {
    // Listeners added while a logout is in progress are silently ignored.
    if (!logoutInProgress) {
      sdkEventListeners.add(listener);
    }
  }

  public final void setEventListener(GenericListener listener) {
    controlEventListener = listener;
    // Replays the last error, which is null when none has happened, so the listener must accept
    // null.
    if (controlEventListener != null) {
      controlEventListener.onGenericEvent(lastEvent);
    }
  }

  /**
   * Mark global data as ready for sign out
   */
  public final void signOut(final EAccount masterEAccount) {
    // we don't want to preserve the session on logout.
    clearSavedSession();
    restoredSession = false;
    // signOutNow() passes null here, which leaves no current account.
    if (pushControl != null) {
      pushControl.loadRegistration(context);
    }
    accountControl.setCurrentAccount(masterEAccount);
    contactControl.getGroupController().removeAccountGroups(null);

    // Shuts down all three executors and replaces them under one lock, together with the new SDK
    // client. Tasks that were queued are dropped and running ones are interrupted. Any executor
    // reference that a caller got earlier from getPushExecutor(), getNetworkExecutor() or
    // getReconnectExecutor() stays shut down, so callers must fetch it again.
    synchronized (this) {
      eventExecutor.shutdownNow();
      reconnectExecutor.shutdownNow();
      backgroundExecutor.shutdownNow();
      createExecutors();

      initSdkClient();
    }
  }


  /**
   * Requests the OAuth params in the background, or posts OAUTH_PARAMS_AVAILABLE
   * right away if they are already known.
   */
  public final void requestOAuthParams(IMAccount.IMType imType) {
    if (!hasOAuthPermissions()) {
      // Goes through getInstance(), so it throws after cleanup().
      getInstance().backgroundExecutor.execute(new IMAccountSignOutTask(this, imType));
    } else {
      // we already have the permissions, so let's immediately confirm that they are available.
      dispatchEvent(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_AVAILABLE), false);
    }
  }

  /**
   * Requests OAuth params from the SDK.
   *
   * @param imType
   * @param runFromUI if true, no events are posted
   */
  /*package*/
  final void fetchOAuthParams(IMAccount.IMType imType, boolean runFromUI) {
    try {
      final AndroidClient sdkClient = getConnectionManager();
      final PendingResponse response = sdkClient.send(sdkClient.getRequestFactory().createOAuthRequest(imType, false));
      final Response serverReply = response.await();
      // A null reply is cancelled and then falls through to the failure path below.
      if (serverReply == null) {
        response.cancel(false);
      } else {
        Map<String, Object> props = serverReply.getProperties();
        if ("OK".equalsIgnoreCase((String) props.get("e_result"))) {
          // e_permissions is split on commas, so "a,b" gives two entries. A missing value throws,
          // which the catch treats as a failure.
          oauthPermissions = ((String) props.get("e_permissions")).split(",");
          if (!runFromUI) {
            dispatchEvent(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_AVAILABLE), false);
          }
          return; // success.
        }
      }

      if (!runFromUI) {
        dispatchEvent(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_REQUEST_FAIL), false);
      }
    } catch (Exception e) {
      Log.e(TAG, "Error requesting OAuth params", e);
      if (!runFromUI) {
        dispatchEvent(new ControlEvent(ControlEvent.Type.OAUTH_PARAMS_REQUEST_FAIL), false);
      }
    }
  }

  // #### Internal sdk event listeners to bridge listeners ####


  public final void onConnectionStatusChanged(final ConnectionState state) {
    if (state.equals(ConnectionState.DISCONNECTED)) {
      dispatchEvent(new ControlEvent(ControlEvent.Type.DISCONNECTED), false);
    }
  }

  public final void setLastEvent(ErrorEvent event) {
    lastEvent = event;
    if (controlEventListener != null) {
      controlEventListener.onGenericEvent(event);
    }
  }

  public final void onMessageReceived(final MessageEvent javaMessage) {
    pendingKey = javaMessage.getText();
  }

  public final void onReconnectEvent(final ReconnectEvent event) {
    // reconnecting ends up true only while the state is CONNECTING. Every other state clears it.
    reconnecting = false;
    if (event.getState().equals(ConnectionState.CONNECTING)) {
      reconnecting = true;
      // Cancels any earlier timer, so only one idle task is pending at a time. It fires after 60 *
      // 1000 = 60000 ms.
      if (reconnectTimer != null) {
        reconnectTimer.cancel();
      }
      reconnectTimer = new Timer();
      reconnectTimer.schedule(new IdleTimerTask(this), 60 * 1000); // 1 min. timeout.

      if (restoredSession) {
        dispatchEvent(new ControlEvent(ControlEvent.Type.RECONNECTING_FROM_RESTORED_STATE), false);
      }
    } else if (event.getState().equals(ConnectionState.CONNECTED)) {
      // connected event
      if (restoredSession) {
        backgroundExecutor.execute(new SessionRestoredTask(this));
        dispatchEvent(new ControlEvent(ControlEvent.Type.RECONNECTED_FROM_RESTORED_STATE), false);
      } else {
        if (isPushEnabled()) {
          backgroundExecutor.execute(new SessionTask(this));
        }
        dispatchEvent(new ControlEvent(ControlEvent.Type.RECONNECTED), false);
      }
      FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.RECOVER_SUCCESS);
    } else if (event.getState().equals(ConnectionState.DISCONNECTED)) {
      // disconnected event
      // if the reconnect failed, we want to forget about the saved session info, as it won't be valid.
      if (restoredSession) {
        // A failed reconnect of a restored session drops the saved hashes, so the next start does
        // not try to restore them again.
        clearSavedSession();
      }
      // A canceled reconnect and a timed-out one post different events.
      if (event.isCanceled()) {
        dispatchEvent(new ControlEvent(ControlEvent.Type.RECONNECT_CANCELED), false);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.RECOVER_CANCELED);
      } else {
        dispatchEvent(new ControlEvent(ControlEvent.Type.RECONNECT_TIMEOUT), false);
        FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.RECOVER_TIMEOUT);
      }
    }
  }

  /**
   * Perform a runnable task once connected
   */
  public final void runWhenConnected(final Runnable runnable) {
    // Posts RECONNECTING only while a reconnect is in progress. The runnable is queued on the
    // background executor either way.
    notifyReconnecting();
    backgroundExecutor.execute(new KeyFetchTask(this, runnable));
  }

  public final void setPendingNotice(final String pendingNotice) {
    this.pendingNotice = pendingNotice;
  }

  /**
   * Send the push settings to the backend in a background thread.
   *
   * @param pushMode
   * @param pushTimeout
   * @param pushDest
   */
  public final void queuePushSettingsAsync(final String pushMode, final int pushTimeout, final String pushDest) {
    backgroundExecutor.execute(new PushSettingsTask(this, pushMode, pushTimeout, pushDest));
  }

  public final void setBatterySaving(final boolean batterySaving) {
    this.batterySaving = batterySaving;
  }

  public final boolean registerActivity(Activity activity) {
    boolean result = false;
    synchronized (activities) {
      // Returns false and ignores the activity once shutdownApp() has started.
      if (!shuttingDownApp) {
        activities.add(activity);
        result = true;
      }
    }
    return result;
  }

  public final MediaControl getMediaControl() {
    return mediaControl;
  }

  public final Context getContext() {
    return context;
  }

  public final String getSurveyUrl() {
    return surveyUrl;
  }

  public final boolean isOffline() {
    return offline;
  }

  public final boolean isReconnecting() {
    return this.reconnecting;
  }

  public final String getQuickSearchFilter() {
    return quickSearchFilter;
  }

  public final SharedPreferences getPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * Returns true if XMS is installed, false otherwise.
   */
  public final boolean isXmsInstalled() {
    if (isRalnerexNetServer()) {
      return context.getPackageManager().getLaunchIntentForPackage("com.ralnerex.android.xms" + "dev") != null;
    }

    return context.getPackageManager().getLaunchIntentForPackage("com.ralnerex.android.xms") != null;
  }

  /**
   * Whenever the service goes to the background, it either disconnects
   * or "hibernates" (tries to hibernate the connection for a time specified in
   * offlineTime)
   *
   * @param offlineTime
   */
  public final void disconnectInBackground(final int offlineTime) {
    backgroundDisconnect = false;
    if (getConnectionManager().getState().equals(ConnectionState.CONNECTED)) {
      backgroundDisconnect = true;
      backgroundExecutor.execute(new HibernateTask(AppControl.this, offlineTime));
    }

    // wait until the hibernate task has finished.
    synchronized (this) {
      boolean canceled = backgroundDisconnect;
      while (backgroundDisconnect) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }
    saveSession();
    disconnect();
  }

  /**
   * Hibernates and disconnects for the user's push timeout.
   */
  final void disconnectInBackgroundMode() {
    disconnectInBackground(backgroundControl.getTimeoutMinutes());
  }

  public final void unregisterActivity(Activity activity) {
    synchronized (activities) {
      activities.remove(activity);
      activities.notifyAll();
    }
  }

  public final void removeListener(ControlListener listener) {
    sdkEventListeners.remove(listener);
  }

  /**
   * Sets the override (trimmed, or null if empty) and starts the connection service.
   *
   * @param url the override, or null to clear it.
   */
  public final void setServerUrl(final String url) {
    // Surrounding whitespace is trimmed, and blank input clears the override. For example, " host
    // " becomes "host" and "  " becomes null. The service is started with load-balance reconnect
    // off in either case.
    if (url != null && url.trim().length() > 0) {
      overrideServer = url.trim();
    } else {
      overrideServer = null;
    }
    startConnectService(false);
  }

  public final void reconnectSilently(final boolean reconnectImmediately) {
    startConnect(false, true);
  }

  public final DeviceCapabilities getAppInfo() {
    return appInfo;
  }

  public final void setClientId(final String clientId) {
    getConnectionManager().setClientId(clientId);
  }

  public final void checkPushRegistration(final boolean force) {
    if (isPushEnabled()) {
      pushControl.loadRegistration(context);
      if (pushControl.getRegistrationId() == null) {
        backgroundExecutor.execute(new StartupTask(this));
      }
    }
  }

  public final void notifyShutdownMessage(final String shutdownMessage) {
    dispatchEvent(new ControlEvent(ControlEvent.Type.SHUTDOWN_MESSAGE, shutdownMessage), false);
  }


  /**
   * Both outcomes end by setting logoutPending and waking every thread waiting on this instance's
   * monitor. Only a sign-out that did not time out clears the saved session. A timeout keeps it
   * and, with push enabled, tells the user instead.
   */
  public final synchronized void onSignoutCompleted(final boolean timeout) {
    if (!timeout) {
      clearSavedSession();
    } else {
      if (isPushEnabled()) {
        // Send a toast message about the disconnection
        try {
          final SharedPreferences settings =
                  PreferenceManager.getDefaultSharedPreferences(context);
          final int timeoutOption =
                  Integer.parseInt(settings.getString("push_timeout", C2DMPushControl.DEFAULT_PUSH_TIMEOUT));

          final int stringId;
          // Only the stored values 60, 720 and Integer.MAX_VALUE get their own message. Any other
          // number uses the default branch. A non-numeric preference throws NumberFormatException,
          // which the catch below only logs.
          switch (timeoutOption) {
            case 60:
              stringId = 2131231502;
              break;

            case 720:
              stringId = 2131231501;
              break;

            case Integer.MAX_VALUE:
              stringId = 2131231499;
              break;

            default:
              stringId = 2131231500;
              break;
          }
          // The "%@" marker in the outer string is replaced by the text chosen above.
          final String message = context.getString(2131231498).replace("%@", context.getString(stringId));
          // The toast is posted to the main looper because this method may be called from a
          // background thread.
          final Handler handler = new Handler(context.getMainLooper());
          handler.post(new ToastTask(this, message));
        } catch (Exception e) {
          Log.e(TAG, "Fail trying to inform logout failure to the user.", e);
        }
      }
    }
    logoutPending = true;
    notifyAll();
  }


  // Getters / Setters.

  public final boolean isRestoredSession() {
    return restoredSession;
  }

  /**
   * The master session is up (signed in or restored): it is no longer a restore, and the
   * background notifications are switched on.
   */
  final void onMainStartup() {
    restoredSession = false;
    eventControl.setActive(true);
  }

  /**
   * A fresh master sign-in (or sign-up) completed: the session starts, and the survey request and
   * the push registration are queued.
   */
  final void onLoginCompleted() {
    loginCompleted = true;
    onMainStartup();
    startBackgroundRequest();
    checkPushRegistration(true);
  }

  public final boolean isLoginCompleted() {
    return loginCompleted;
  }

  final void setLoggedIn(final boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  public final boolean isLoggedIn() {
    return loggedIn;
  }

  public final boolean isLogoutPending() {
    return logoutPending;
  }

  /**
   * @return true once the sign-out has finished (the app shuts down next)
   */
  public final boolean isLogoutCompleted() {
    return logoutPending;
  }

  /**
   * @return true while a sign-out is under way (same as isLogoutInProgress)
   */
  public final boolean isLoggingInFromLogout() {
    return logoutInProgress;
  }

  public final void saveSession() {
    if (!logoutInProgress) {
      EAccount masterAccount = accountControl.getCurrentAccountInfo();
      // Both values are taken only while online with a current account. The getHash() value is
      // stored as the session hash and the getAvatarUrl() value as the client hash.
      final String sessionHash = !offline && masterAccount != null ? masterAccount.getHash() : null;
      final String clientHash = !offline && masterAccount != null ? masterAccount.getAvatarUrl() : null;
      if (sessionHash != null && clientHash != null) {
        final SharedPreferences preferences = getPreferences();
        // If the account server does not match the saved "ralnerexID", nothing is written and
        // nothing is cleared.
        if (masterAccount.getUserId().equals(preferences.getString("ralnerexID", null))) {
          final SharedPreferences.Editor editor = preferences.edit();
          editor.putString("SAVED_SESSION_INFO_HASH", sessionHash);
          editor.putString("SAVED_CLIENT_HASH", clientHash);
          editor.commit();
        }
      } else {
        clearSavedSession();
      }
    }
  }

  public final void setPendingKey(final String pendingKey) {
    this.pendingKey = pendingKey;
  }

  public final synchronized void setSigningOut(final boolean signingOut) {
    this.signingOut = signingOut;
  }

  public final void clearSavedSession() {
    // Only the two hashes are removed. The saved id and password stay, and that is enough to stop
    // initControls() restoring the session.
    final SharedPreferences preferences = getPreferences();
    final SharedPreferences.Editor editor = preferences.edit();
    editor.remove("SAVED_SESSION_INFO_HASH");
    editor.remove("SAVED_CLIENT_HASH");
    editor.commit();
  }

  public final void setQuickSearchFilter(final String newFilter) {
    // The identity test covers both values being null. An event is posted only on a real change,
    // so null to "" fires one and "" to "" does not.
    if (newFilter != quickSearchFilter && (newFilter == null || !newFilter.equals(quickSearchFilter))) {
      quickSearchFilter = newFilter;
      dispatchEvent(new ControlEvent(ControlEvent.Type.QUICKSEARCH_UPDATED, newFilter), false);
    }
  }

  public final void setAppActive(final boolean active) {
    // Acts only on a change of state, so repeated calls with the same value do nothing.
    if (active != appActive) {
      appActive = active;

      final SharedPreferences preferences = getPreferences();
      // Battery saving is always on when push is enabled, whatever the preference says.
      final boolean batterySaving = isPushEnabled() || preferences.getBoolean("batterysaving", false);

      if (appActive) {
        backgroundControl.stopService();
        reconnectIfDisconnected();
        dispatchEvent(new ControlEvent(ControlEvent.Type.APP_MADE_VISIBLE), false);
      } else {
        // The session is saved before the app goes into background mode.
        saveSession();
        // Setup the BG mode task here
        backgroundControl.setBatterySaving(batterySaving);
        dispatchEvent(new ControlEvent(ControlEvent.Type.APP_MADE_INVISIBLE), false);
      }
    }
  }

  /**
   * Requests the supported networks from the backend when none are known yet.
   */
  public final void loadSupportedNetworks() {
    final IMAccountFactory accountFactory = accountControl.getAccountStore();
    // Runs only when no active types are known yet. After a failure, the filter set to null keeps
    // this from being retried.
    if (accountFactory.getActiveTypes().isEmpty()) {
      // only retrieve the supported networks if the list is empty.
      final String version = sdkSettings.translate("ralnerex.client.version");
      final String appBuild = sdkSettings.translate("ralnerex.client.build");
      final String deviceName = sdkSettings.translate("ralnerex.client.deviceName");
      try {
        final AndroidClient client = getConnectionManager();
        final Attributes networksRequest = client.getRequestFactory().createNetworksRequest(version, appBuild, deviceName);
        final PendingResponse response = client.send(networksRequest);
        // Blocks until the reply arrives. A null reply throws and is handled like any other
        // failure.
        Response serverReply = response.await();
        Map<String, Object> props = serverReply.getProperties();
        if ("OK".equalsIgnoreCase((String) props.get("e_result"))) {
          accountFactory.setActiveTypesFilter((String) props.get("e_network"));
        } else {
          // this will set the flag to ensure we don't keep on requesting the real values.
          accountFactory.setActiveTypesFilter((String) null);
        }
      } catch (final Exception e) {
        Log.e("AccountControl", "Failed to request supportedNetworks", e);
        // this will set the flag to ensure we don't keep on requesting the real values
        accountFactory.setActiveTypesFilter((String) null);
      } finally {
        // This event is forced, so listeners run on this thread before the method returns, whether
        // the request succeeded or failed.
        dispatchEvent(new ControlEvent(ControlEvent.Type.SUPPORTED_NETWORKS_UPDATED), true);
      }
    }
  }

  public final void markSessionFlagged(final boolean newFlagStatus) {
    this.sessionFlagged = newFlagStatus;
  }

  boolean logoutPending;

  public final void startBackgroundRequest() {
    backgroundExecutor.execute(new BackgroundRequestTask(this));
  }

  /**
   * Gets the latest of the client's and the push control's activity times.
   *
   * @return the time, or -1 if none is known
   */
  public final long getLastActivityTime() {
    long lastTime = -1;
    final AndroidClient client = getConnectionManager();
    if (client != null) {
      lastTime = client.getTimeout();
    }
    long pushTime = -1;
    if (pushControl != null) {
      pushTime = pushControl.getLastPushTime();
    }

    // Returns -1 when neither time is known. For example, client 1000 and push -1 give 1000.
    return Math.max(lastTime, pushTime);
  }

  public final void setOffline(final boolean newSetOfflineVal) {
    this.offline = newSetOfflineVal;
  }

  public final PhotoCache getDataStore() {
    return dataStore;
  }

  public final boolean isPushEnabled() {
    return pushControl != null;
  }

  public final boolean hasPushRegistration() {
    return this.pushControl != null && this.pushControl.getRegistrationId() != null;
  }

  public final C2DMPushControl getPushControl() {
    return pushControl;
  }

  public final MainHelper getUiControl() {
    return uiControl;
  }

  public final boolean isBatterySaving() {
    return this.batterySaving;
  }

  public final String consumePendingNotice() {
    String pendingNotice = this.pendingNotice;
    this.pendingNotice = null;
    return pendingNotice;
  }

  public final ClipboardManager getClipboard() {
    return clipboard;
  }

  public final void cleanup() {
    // Set before instance is cleared, so getInstance() afterwards throws ControlStateException
    // instead of IllegalStateException.
    cleanedUp = true;

    accountControl.clearListeners();
    contactControl.clearListeners();
    conversationControl.clearListeners();
    mediaControl.shutdown();
    if (isPushEnabled()) {
      pushControl.removePushListener(eventControl);
      pushControl.removePushListener(this);
      pushControl.removePushListener(uiControl);
    }
    clearSdkEventListeners();
    synchronized (this) {
      instance = null;
      if (activities != null) {
        activities.clear();
      }
    }
    // After this, non-forced events are dropped, but methods that call backgroundExecutor.execute
    // will be rejected by the shut-down executor.
    eventExecutor.shutdownNow();
    reconnectExecutor.shutdownNow();
    backgroundExecutor.shutdownNow();
    eventControl.cancelAllNotifications();
    adControl.stopMarketBilling();
    backgroundControl.stopService();
  }

  public final void signOutNow() {
    signOut(null);
  }

  public static synchronized boolean isInstanceCreated() {
    return instance != null;
  }


  /* Service state methods */

  public final ExecutorService getPushExecutor() {
    return eventExecutor;
  }

  public final ExecutorService getNetworkExecutor() {
    return backgroundExecutor;
  }

  public final ExecutorService getReconnectExecutor() {
    return reconnectExecutor;
  }

  public final void startService() {
    // never enable service if we are currently shutting down, or on the way out.
    if (!shuttingDownApp) {
      Intent intent = new Intent(context, ConnectionService.class);
      context.startService(intent);
    }
  }

  public final ConnectionState getConnectionStatus() {
    return getConnectionManager().getState();
  }

  public String getClientHash() {
    String clientHash = "";
    AndroidClient androidClient = getConnectionManager();
    // Returns "" when there is no client. Otherwise it returns the client's getServerUrl() value.
    if (androidClient != null) {
      clientHash = androidClient.getServerUrl();
    }
    return clientHash;
  }

  /**
   * Fetches the OAuth permissions silently if Facebook is active and they are not known yet.
   */
  final void ensureFacebookPermissions() {
    // Fetches the permissions with runFromUI set, so no events are posted, and it blocks the
    // caller until the reply arrives.
    if (accountControl.getAccountStore().isActive(IMAccount.IMType.FBCONNECT) && !hasOAuthPermissions()) {
      fetchOAuthParams(IMAccount.IMType.FBCONNECT, true);
    }
  }
}
