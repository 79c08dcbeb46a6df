/*
 * Keeps the current master account and a thread-safe list of IM accounts, and turns each account
 * request into a task on the app's network executor. Requests that need the server key take it
 * once from consumeKey. With a key the work is queued at once; without one a deferred task goes to
 * runWhenConnected. Account events reach registered listeners either on the calling thread or on
 * the push executor. The instance registers itself as a listener so that sign-in events are
 * logged.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

/**
 * Holds the current master account and the IM account list, and hands network work to the app's
 * network executor. Several entry points first consume the server's pending RSA key. If one is
 * there, the work is queued at once with it; otherwise it runs once connected.
 */
public final class AccountControl extends ListenerRegistry<AccountListener>
    implements AccountController, AccountListener {

  /**
   * The master account, null until setCurrentAccount first runs; it is swapped under this object's
   * lock and read under the same lock by getCurrentAccountInfo.
   */
  EAccount account;
  /**
   * Copy-on-write, so the loops in getAccountByType and getUsername walk a snapshot and do not
   * fail while another thread adds accounts.
   */
  final List<IMAccount> imAccounts = new CopyOnWriteArrayList<IMAccount>();
  final AppControl service = AppControl.getInstance();
  final IMAccountFactory imAccountFactory = new IMAccountFactory();

  public AccountControl() {
    // Comma-separated names of the enabled network types, read from the SDK settings; after any
    // XMSA removal this string becomes the factory's type filter.
    String supportedNetworks = service.getSdkSettings().translate("ralnerex.client.supportednetworks");

    // deactivate XMSA
    if (service.isXmsInstalled()) {
      // When isXmsInstalled is true, the first XMSA entry is cut out together with the comma after
      // it. For "A,XMSA,B", xmsaPos is 2 and endpos goes from 6 to 7, leaving "A,B". A last entry
      // has no comma after it, so "A,XMSA" becomes "A,".
      int xmsaPos = supportedNetworks.indexOf(IMType.XMSA.name());
      if (xmsaPos != -1) {
        int endpos = xmsaPos + IMType.XMSA.name().length();
        if (supportedNetworks.length() > endpos &&
            supportedNetworks.charAt(endpos) == ',') {
          ++endpos;
        }
        supportedNetworks =
            new StringBuilder(supportedNetworks).replace(xmsaPos, endpos, "").toString();
      }
    }
    imAccountFactory.setEnabledTypesFilter(supportedNetworks);
    // Because of this registration, every dispatched event also reaches onAccountEvent.
    addAccountListener(this);
  }

  final void handleSuccessfulMasterLogin(final EAccount masterAccount, final String sessionHash,
      final String clientHash) {
    String message = "handleSuccessfulMasterLogin...sessionHash: " + sessionHash
        + ", clientHash: " + clientHash;
    // This check runs before any state changes, so missing hashes leave the current account and
    // the session untouched.
    if (sessionHash == null || clientHash == null) {
      throw new IllegalStateException("client hash and session hash MUST be provided by the backend!");
    }
    // The hashes are put on the account before it becomes current and before saveSession runs.
    // EA_HASH_RECEIVED is sent last and synchronously, after the logged-in flag is set.
    masterAccount.setSessionHash(sessionHash);
    masterAccount.setClientHash(clientHash);
    setCurrentAccount(masterAccount);
    AppControl.getInstance().saveSession();
    AppControl.getInstance().setOffline(false);
    logout();
    AppControl.getInstance().onLoginCompleted();
    AppControl.getInstance().setLoggedIn(true);
    dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_HASH_RECEIVED), true);
  }

  /**
   * With sync true, listeners run on the calling thread before this method returns. Otherwise the
   * notification goes to the push executor, and the event is dropped without notice if that
   * executor rejects it or throws IllegalStateException.
   */
  void dispatchAccountEvent(final AccountEvent event, boolean sync) {
    final NotifyStateChangedTask notifyStateTask = new NotifyStateChangedTask(this, event);
    if (sync) {
      notifyStateTask.run();
    } else {
      try {
        AppControl.getInstance().getPushExecutor().execute(notifyStateTask);
      } catch (final IllegalStateException | RejectedExecutionException e) {
        // ignored
      }
    }
  }

  void queueAddAccount(IMAccount account, String rsaKey) {
    // Listeners are told about reconnecting before the add task is queued; rsaKey is the key that
    // connectAccount took from consumeKey.
    AppControl.getInstance().notifyReconnecting();
    // sign in IM account
    AppControl.getInstance().getNetworkExecutor().execute(new AddAccountTask(this, rsaKey, account));
  }

  final void queueAccountEdit(final IMAccount account, final String newUser, final String rsaKey,
      final boolean networkChangePing) {
    // Like queueAddAccount, this signals reconnecting first and then queues the edit with the
    // consumed key and the new user name.
    AppControl.getInstance().notifyReconnecting();
    AppControl.getInstance().getNetworkExecutor().execute(
        new IMAccountEditTask(this, account, rsaKey, networkChangePing, newUser));
  }

  /**
   * Runs before the master sign-in request is built: the supported networks and the Facebook
   * permissions are fetched if still unknown.
   */
  final void prepareSignIn() {
    service.loadSupportedNetworks();
    service.ensureFacebookPermissions();
  }

  final void queueSignIn(final EAccount account, final String rsaKey) {
    AppControl.getInstance().getNetworkExecutor().execute(new SignInTask(this, rsaKey, account));
  }

  private void notifyProfileUpdated() {
    dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_PROFILE_UPDATED, account), true);
  }

  @Override
  public final IMAccount getAccountByType(final IMType type, final String loginName) {

    for (final IMAccount act : imAccounts) {
      // Login names match ignoring case and types must match exactly. The first match wins, and a
      // null loginName matches nothing, so the result is null.
      if (act.getUserId().equalsIgnoreCase(loginName) && act.getType().equals(type)) {
        return act;
      }
    }
    return null;
  }

  public final IMAccount getAccountByName(final String type, final String loginName) {
    final IMType iMType = IMType.getIMTypeByName(type);
    return getAccountByType(iMType, loginName);
  }

  public final IMAccount addAccount(final String network, final String username,
      final boolean sendToGateway) throws UnsupportedNetworkException {
    final IMType iMType = IMType.getIMTypeByName(network);
    IMAccount iMAccount = getAccountByType(iMType, username);
    // An existing account with that type and name is returned as it is. A new one joins imAccounts
    // only when sendToGateway is true. Otherwise it is returned without being listed, and a later
    // call with the same name creates another instance.
    if (iMAccount == null) {
      iMAccount = imAccountFactory.createAccount(iMType, username);
      if (sendToGateway) {
        imAccounts.add(iMAccount);
      }
    }
    return iMAccount;
  }

  @Override
  public final void onAccountEvent(final AccountEvent event) {
    // Only the two sign-in OK types are logged. Network falls back to "unknown" when the event
    // carries no account. The autosignin value is added for IM accounts only and is read from
    // isOnline at the time of the event.
    if (event.getType() == AccountEvent.Type.IM_ACCOUNT_SIGNIN_OK
        || event.getType() == AccountEvent.Type.EA_ACCOUNT_SIGNIN_OK) {
      final Map<String, String> params = new TreeMap<String, String>();
      final Account eventAccount = event.getAccount();
      String network = "unknown";
      if (eventAccount != null) {
        network = eventAccount.getNetworkName();
      }
      params.put("network", network);
      if (eventAccount instanceof IMAccount) {
        params.put("autosignin", eventAccount.isOnline() ? "true" : "false");
      }
      FlurryLogger.getInstance().logEvent(FlurryLogger.EventType.ACCOUNT_LOGGEDIN, params);
    }
  }

  /**
   * Add the specified account listener
   * 
   * @param listener UI/Application listener
   */
  @Override
  public final void addAccountListener(final AccountListener listener) {
    super.addListener(listener);
  }

  /**
   * Sets the Logged EAcount online status
   * 
   * @param status Online status
   * @param onlineMessage A custom status message
   */
  @Override
  public final void setStatus(final OnlineStatus status, final String onlineMessage) {

    // Without a master account nothing happens. The local profile changes and listeners are told
    // synchronously before the network task is queued, so they see the new status before the
    // server answers.
    if (account != null) {

      // update local profile
      account.setOnlineStatus(status);
      account.setCustomMessage(onlineMessage);
      notifyProfileUpdated();

      AppControl.getInstance().getNetworkExecutor().execute(new SetOnlineStatusTask(this, status, onlineMessage));
    }
  }

  @Override
  public final void logoutAccount(final Account account) {
    AppControl.getInstance().getNetworkExecutor().execute(new LogoutTask(this, account));
  }

  @Override
  public final void signInEAccount(final EAccount account) {

    // A pending server key is consumed once and used for the sign-in. Without one, the sign-in
    // waits until connected.
    String rsaKey = service.consumeKey();
    if (rsaKey != null) {
      queueSignIn(account, rsaKey);
    } else {
      final AccountSaveTask command = new AccountSaveTask(this, account);
      service.runWhenConnected(command);
    }
  }

  public final void queueAccountCreate(final EAccount account, final String rsaKey) {
    AppControl.getInstance().getNetworkExecutor().execute(new RalnerexIdCreateTask(this, rsaKey, account));
  }

  @Override
  public final void connectAccount(final IMAccount account) {
    // The consumed server key is used for the sign-in; without one, adding waits until
    // connected.
    String rsaKey = service.consumeKey();
    if (rsaKey != null) {
      queueAddAccount(account, rsaKey);
    } else {
      final ConnectAccountTask command = new ConnectAccountTask(this, account);
      service.runWhenConnected(command);
    }
  }

  /**
   * Change the account status.
   * 
   * @param account An IM account
   * @param status Online status.
   */
  @Override
  public final void setAccountStatus(final IMAccount account, final OnlineStatus status) {
    AppControl.getInstance().notifyReconnecting();
    AppControl.getInstance().getNetworkExecutor().execute(new LoginAccountTask(this, account, status));
  }

  /**
   * Log in an IM account
   * 
   * @param account An IM account
   * @param sessionHash the new user name, which queueAccountEdit takes as newUser
   * @param waitForServerResponse passed on to the sign-in task
   */
  @Override
  public final void updateAccount(final IMAccount account, final String sessionHash,
      final boolean waitForServerResponse) {

    // account sign in
    final String rsaKey = service.consumeKey();
    // Without a server key the update waits until connected.
    if (rsaKey != null) {
      queueAccountEdit(account, sessionHash, rsaKey, waitForServerResponse);
    } else {
      final UpdateAccountTask command =
          new UpdateAccountTask(this, account, sessionHash, waitForServerResponse);
      service.runWhenConnected(command);
    }
  }

  @Override
  public final void setScreenName(final String displayName) {

    AppControl.getInstance().notifyReconnecting();

    if (account != null) {
      // notifyReconnecting has already run, even when there is no account. The display name is
      // stored through setLocale, and getUsername reads it back from there.
      account.setLocale(displayName);
      notifyProfileUpdated();
      AppControl.getInstance().getNetworkExecutor().execute(new IMScreennameSetTask(this, displayName));
    }
  }

  @Override
  public final void createAccountOfType(final String login, final String password,
      final IMType network) {
    AppControl.getInstance().getNetworkExecutor().execute(new OAuthTask(this, network, login, password));
  }

  @Override
  public final void setDisplayPicture(final byte[] pictureData) {
    // The request event reaches listeners synchronously, before the upload task is queued.
    dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_SET_DISPLAY_PICTURE_REQUESTED), true);
    AppControl.getInstance().getNetworkExecutor().execute(new SetDisplayPictureTask(this, pictureData));
  }

  @Override
  public final void fireAccountEvent(final AccountEvent accountEvent) {
    // Events fired from outside always take the asynchronous path.
    dispatchAccountEvent(accountEvent, false);
  }

  @Override
  public final void removeAccountListener(final AccountListener listener) {
    super.removeListener(listener);
  }

  @Override
  public final void createEAccount(final EAccount account) {
    // The consumed server key is used for the create; without one, creating waits until
    // connected.
    String rsaKey = service.consumeKey();
    if (rsaKey != null) {
      queueAccountCreate(account, rsaKey);
    } else {
      final AccountLoadTask command = new AccountLoadTask(this, account);
      service.runWhenConnected(command);
    }
  }

  @Override
  public final void sendAccountMessage(final EAccount account, final String message) {
    AppControl.getInstance().getNetworkExecutor().execute(new SaveProfileTask(this, account, message));
  }

  @Override
  public final void removeAccount(final IMAccount account) {
    AppControl.getInstance().notifyReconnecting();
    AppControl.getInstance().getNetworkExecutor().execute(new RemoveAccountTask(this, account));
  }

  @Override
  public final void changeAccountStatus(final IMAccount account, final OnlineStatus status) {
    AppControl.getInstance().notifyReconnecting();
    AppControl.getInstance().getNetworkExecutor().execute(new LoginAllAccountsTask(this, account, status));
  }

  @Override
  public final void disconnect() {
    // Does nothing without a master account; otherwise the master account itself is handed to
    // logoutAccount.
    if (getCurrentAccountInfo() != null) {
      logoutAccount(getCurrentAccountInfo());
    }
  }

  @Override
  public final void setCurrentAccount(final EAccount newAccount) {

    EAccount oldEAccount;
    // Only the swap is locked, matching getCurrentAccountInfo. The change event, carrying the new
    // and old accounts, is sent asynchronously after the lock is released.
    synchronized (this) {
      oldEAccount = account;
      account = newAccount;
    }

    dispatchAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_CHANGED, account, oldEAccount), false);
  }

  // Fetches the master profile (ea_get_profile); nothing is signed out.
  @Override
  public final void logout() {
    AppControl.getInstance().getNetworkExecutor().execute(new AccountDisconnectTask(this));
  }

  @Override
  public final synchronized EAccount getCurrentAccountInfo() {
    return account;
  }

  @Override
  public final IMAccountFactory getAccountStore() {
    return imAccountFactory;
  }

  @Override
  public final List<IMAccount> getAccounts() {
    // Returns the live list, not a copy, so changes made by callers affect this controller.
    return imAccounts;
  }

  public final String getUsername() {
    // The fields are read once into locals, so the choice below works on a single list and a
    // single account reference.
    final List<IMAccount> accounts = this.imAccounts;
    EAccount account = this.account;
    // The name stored by setScreenName is preferred. An empty or missing name falls back to an IM
    // login name, or to "" when there are no IM accounts.
    String name = (account != null) ? account.getLocale() : null;
    if (name == null || name.length() <= 0) {
      if (accounts.size() > 0) {
        // an MSN account wins, then the last Facebook account, then the first other account
        IMAccount imAccount = null;
        // For types X, FACEBOOK, Y, FBCONNECT, where X and Y are other types, X is taken first,
        // FACEBOOK replaces it, Y is skipped, and FBCONNECT wins. An MSN account anywhere ends the
        // loop at once.
        for (final IMAccount act : accounts) {
          if (act.getType() == IMType.MSN) {
            imAccount = act;
            break;
          }
          if (act.getType() == IMType.FACEBOOK || act.getType() == IMType.FBCONNECT) {
            imAccount = act;
          } else if (imAccount == null) {
            imAccount = act;
          }
        }
        name = imAccount.getLoginName();
      } else {
        name = "";
      }
    }
    return name;
  }
}
