/*
 * Implements the app's account operations by turning each call into a client action, dispatching
 * it on Control's request executor, and reporting the outcome as AccountEvents. The operations
 * cover signing the master account and its linked IM network accounts in and out, registering,
 * editing, status, screen name and display picture. Most public methods return at once; the work
 * runs in a queued Runnable that builds an action from the client's action factory, blocks on the
 * DispatchResultFuture, and maps a null result, an e_result other than OK, or an exception to a
 * failure event. Operations that send a password first need Control's encryption key, and when
 * none is cached they pass a retry callback to control.requestPublicKey. The current master
 * account sits in one field read by all tasks, and listeners are kept in a set guarded by its own
 * monitor and copied before each delivery.
 */
package com.ralnerex.android.control;

import android.util.Log;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.DispatchResult;
import com.ralnerex.sdk.DispatchResultFuture;
import com.ralnerex.sdk.RalneRexClient;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEvent.Type;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.util.Security;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Each instance owns its own listener set and master-account slot; the slot is filled by a
 * successful sign-in or registration, or by a direct setEAccount call.
 */
public class DefaultAccountControl implements AccountControl {

    private static final String TAG = "AccountControl";

    /**
     * Current master account. getEAccount and setEAccount access it under the instance lock, while
     * the request tasks, setStatus and setScreenName read the field directly.
     */
    private EAccount eAccount;
    /**
     * Registered listeners. Every access synchronizes on this set, and notifyStateChanged iterates
     * a copy, so a listener may register or unregister from inside stateChanged without disturbing
     * the loop.
     */
    private Set<AccountEventListener> listeners = new HashSet<AccountEventListener>(0);
    /**
     * Control instance captured at construction and used for the client, client parameters and
     * encryption key; other calls here fetch Control.getInstance() afresh.
     */
    private Control control = Control.getInstance();

    /**
     * Builds IM accounts and tracks which networks the client and the session support;
     * getIMAccountFactory returns this same instance.
     */
    private final IMAccountFactory accountFactory = new IMAccountFactory();

    public DefaultAccountControl() {
        // Seeds the factory with the client-side supported-network list from the client
        // parameters, so the list is in place before any sign-in sends the session network string.
        accountFactory.setClientSupportedNetworks(control.getClientParams().getParameterValue("ralnerex.client.supportednetworks"));
    }

    public void signin(final EAccount account) {
        // Uses the cached encryption key when there is one. Otherwise it asks control for the
        // public key and passes a callback that re-reads the key when it runs, so the password
        // step uses the key as it stands at that moment.
        String key = control.getEncryptionKey();
        if (key != null) {
            doSignin(account, key);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    doSignin(account, control.getEncryptionKey());
                }
            };
            control.requestPublicKey(r);
        }
    }
    /**
     * Signin in a new EA account.
     * @param account EAccount instance.
     */
    private void doSignin(final EAccount account, final String key) {
        // The whole exchange runs on the request executor, so signin returns before the server
        // answers, and every outcome event is raised on that executor's thread.
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> flurryParams = new TreeMap<String, String>();
                
                // Runs on the request thread before the login action is built, and requests
                // supported networks and OAuth parameters first.
                beforeEALoginPerformed();

                String version = control.getClientParams().getParameterValue("ralnerex.client.version");

                RalneRexClient client = control.getRalnerexClient();

                // Password encoding rule shared by every password-sending path here: when
                // Security.encrypt returns null the raw password is sent with encoding
                // "plaintext", otherwise the encrypted text is sent with "rsa". The chosen
                // encoding is also recorded for the analytics event.
                String password = Security.encrypt(key, account.getPassword());
                String encoding = "rsa";
                if (password == null) {
                    password = account.getPassword();
                    encoding = "plaintext";
                }
                flurryParams.put("encoding", encoding);
                // The session network string comes from the factory seeded in the constructor; the
                // two null arguments are passed as they are.
                Action eLoginAction = client.getActionFactory().createEALogin(account.getUser(), password, version, encoding, null, accountFactory.getSessionSupportedNetworksAsString(), null,
                        control.getClientParams());
                try {
                    DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(eLoginAction);
                    // A null result counts as no answer. The future is cancelled without
                    // interrupting it, and the failure event carries the extra true argument,
                    // which sets it apart from the plain failure used for exceptions.
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        Log.d(TAG, "Login timed out!");
                        resultFuture.cancel(false);

                        notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_SIGNIN_FAILED, true), true);
                        flurryParams.put("result", "FAILED: null");
                    } else {
                        Map<?, ?> params = result.getParameters();

                        String eResult = (String)params.get("e_result");


                        // Compared case-insensitively, so "ok" also passes; a missing e_result is
                        // null and goes to the failure branch.
                        if ("OK".equalsIgnoreCase(eResult)) {
                            // The account is stored, and its EA_ACCOUNT_CHANGED event queued on
                            // the notifier executor, before the hash is checked. Without an e_hash
                            // the post-login steps and EA_HASH_RECEIVED are skipped, though the
                            // analytics result is still OK.
                            setEAccount(account);
                            String hash = (String) params.get("e_hash");
                            if (hash != null) {
                                getEAccount().setHash(hash);
                                afterEALoginPerformed();
                            }
                            flurryParams.put("result", "OK");
                        } else {
                            // The server's e_error text, which may be null, is passed into the
                            // failure event so listeners can show it.
                            String error = (String)params.get("e_error");
                            Log.d(TAG, "KO on login: " + error);

                            notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_SIGNIN_FAILED, error), true);
                            flurryParams.put("result", "FAILED: e_error: " + error);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while waiting on the future or reading its parameters ends
                    // here as a plain sign-in failure, for example a ClassCastException when
                    // e_result is not a String.
                    Log.e(TAG, "Error on login: " + e.getMessage());
                    notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_SIGNIN_FAILED), true);
                    flurryParams.put("result", "FAILED: exception: " + e); 
                }
                // Logged once per attempt after every branch, with the encoding and result keys in
                // a TreeMap, e.g. {encoding=rsa, result=OK}.
                FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.EA_SIGNIN, flurryParams);
            }
        });
    }

    public void signin(final IMAccount account, final OnlineStatus status) {
        // Signs a linked network account in with the given status. The reconnect notice is raised
        // on the caller's thread before the task is queued.
        Control.getInstance().notifyReconnectingModeIfNecessary();
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                RalneRexClient client = control.getRalnerexClient();

                Action loginAccountAction = client.getActionFactory().createLoginNetwork(account, status, control.getClientParams());

                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(loginAccountAction);
                try {
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_LOGIN_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        // update IMAccount with client signin hash
                        if ("OK".equalsIgnoreCase(eResult)) {
                            // On OK the account keeps the server's sign-in hash when one is sent;
                            // the OK event is raised whether or not a hash came back.
                            String hash = (String) params.get("e_hash");
                            if (hash != null) {
                                account.setHash(hash);
                            }
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_LOGIN_OK), true);
                        } else {
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_LOGIN_FAILED), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_LOGIN_FAILED), true);
                }
            }
        });
    }

    @Override
    public void signout() {
        // Does nothing when no master account is set, so no logout event is raised in that case.
        if (getEAccount() != null) {
            signout(getEAccount());
        }
    }

    /**
     * Perform signout of EA from Account.
     * @param account account.
     */
    public void signout(final Account account) {
        final ExecutorService requestService = Control.getInstance().getRequestService();
        requestService.execute(new Runnable() {
            @Override
            public void run() {
                // The account type chooses the flow: a master account logs out the whole session,
                // while an IM account logs out only that network. Any other Account subtype is
                // ignored.
                if (account instanceof EAccount) {
                    boolean timeout = false;
                    try {
                        // mark disconnected all the networks as accounts
                        for (IMAccount imAcc : ((EAccount)account).getAccounts()) {
                            // Every linked account whose status is neither 3 nor 0 is set to 4
                            // before the logout request, so local state changes even if the server
                            // never answers.
                            if (imAcc.getStatus() != 3 &&
                                    imAcc.getStatus() != 0) {
                                imAcc.setStatus(4);
                            }
                        }

                        // do logout
                        RalneRexClient client = control.getRalnerexClient();

                        Action logoutAction = client.getActionFactory().createEALogout();
                        DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(logoutAction);

                        try {
                            // The wait is bounded: 150000 when control.isC2DMPushSupported() is
                            // true, otherwise 20000. A null result or any exception marks the
                            // logout as timed out.
                            DispatchResult logoutResult = resultFuture.get(control.isC2DMPushSupported() ? 150000L : 20000L);
                            if (logoutResult == null) {
                                timeout = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            timeout = true;
                        }
                    } finally {
                        // Because this is in finally, EA_LOGOUT_COMPLETED and onSignoutCompleted
                        // run on every path, including when the loop above throws; timeout then
                        // keeps the false it was given before the loop.
                        notifyStateChanged(new AccountEvent(Type.EA_LOGOUT_COMPLETED), true);
                        control.onSignoutCompleted(timeout);
                    }
                } else if (account instanceof IMAccount) {
                    // The network account's status is set to 4 before the request and stays 4
                    // whatever the result.
                    Control.getInstance().notifyReconnectingModeIfNecessary();
                    ((IMAccount)account).setStatus(4);
                    RalneRexClient client = control.getRalnerexClient();
                    try {
                        Action logoutAccountAction =
                                client.getActionFactory().createLogout((IMAccount)account);

                        DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(logoutAccountAction);
                        // Bounded wait of 20000, unlike the unbounded get() used by the other
                        // request paths.
                        DispatchResult result = resultFuture.get(20000L);
                        if (result == null) {
                            resultFuture.cancel(false);
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_SIGNOUT_FAILED, true), true);
                        } else {
                            Map<?, ?> params = result.getParameters();
                            String eResult = (String)params.get("e_result");

                            if ("OK".equalsIgnoreCase(eResult)) {
                                notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_SIGNOUT_OK), true);
                            } else {
                                notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_SIGNOUT_FAILED), true);
                            }
                        }
                    } catch (Exception e) {
                        notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_SIGNOUT_FAILED), true);
                    }
                }
            }
        });
    }
    
    
    @Override
    public void addAccountToEA(final IMAccount account) {
        // Same key handling as signin: a cached key is used directly, otherwise the add is retried
        // through the callback given to control.requestPublicKey.
        String key = control.getEncryptionKey();
        if (key != null) {
            doAddAccountToEA(account, key);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    doAddAccountToEA(account, control.getEncryptionKey());
                }
            };
            control.requestPublicKey(r);
        } 
        
    }

    /**
     * Adds a network account to the current master account, sending the network password in the
     * same rsa-or-plaintext form as sign-in.
     */
    private void doAddAccountToEA(final IMAccount account, final String key) {
        Control.getInstance().notifyReconnectingModeIfNecessary();
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                String password = Security.encrypt(key, account.getPassword());
                String encoding = "rsa";
                if (password == null) {
                    password = account.getPassword();
                    encoding = "plaintext";
                }
                RalneRexClient client = control.getRalnerexClient();
                try {
                    // Reads the eAccount field at run time, so the account is added to whichever
                    // master account is current when the task runs, not when it was queued.
                    Action addAccountAction = client.getActionFactory().createAddAccountEA(eAccount, account, password, encoding, control.getClientParams());
                    DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(addAccountAction);
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_ADD_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_ADD_OK), true);
                        } else {
                            // The server's e_error value is passed into the failure event without
                            // a cast.
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_ADD_FAILED, params.get("e_error")), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_ADD_FAILED), true);
                }
            }
        });
    }

    /**
     * Sets the account's status to 4 inside the task before asking the server to unlink it. On OK
     * the removed account travels with the event, so listeners know which one went.
     */
    @Override
    public void removeAccountFromEA(final IMAccount account) {
        Control.getInstance().notifyReconnectingModeIfNecessary();
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                RalneRexClient client = control.getRalnerexClient();
                account.setStatus(4);
                Action removeAccountAction = client.getActionFactory().createRemoveAccountEA(account);
                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(removeAccountAction);
                try {
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_REMOVE_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_REMOVE_OK, account), true);
                        } else {
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_REMOVE_FAILED), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_REMOVE_FAILED), true);
                }
            }
        });
    }

    @Override
    public void editAccount(final IMAccount account, final String newUser, final boolean signinOnOK) {
        // Key handling as in signin, with newUser and signinOnOK carried through to the retry
        // callback.
        String key = control.getEncryptionKey();
        if (key != null) {
            doEditAccount(account, newUser, key, signinOnOK);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    doEditAccount(account, newUser, control.getEncryptionKey(), signinOnOK);
                }
            };
            control.requestPublicKey(r);
        } 
    }


    private void doEditAccount(final IMAccount account, final String newUser, final String key, final boolean signinOnOK) {
        Control.getInstance().notifyReconnectingModeIfNecessary();
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                String password = Security.encrypt(key, account.getPassword());
                String encoding = "rsa";
                if (password == null) {
                    password = account.getPassword();
                    encoding = "plaintext";
                }
                RalneRexClient client = control.getRalnerexClient();
                try {

                    // Sign-in after the edit is asked for only if the account's status is 3 and
                    // the caller wants it. E.g. status 3 with signinOnOK true sends the client
                    // version and true, while status 4 with signinOnOK true sends a null version
                    // and false.
                    boolean updateAndLogin = account.getStatus() == 3 && signinOnOK;
                    String version = null;
                    if (updateAndLogin) {
                        version = control.getClientParams().getParameterValue("ralnerex.client.version");
                    }
                    Action editAccountAction = client.getActionFactory().createEditAccountEA(eAccount, account, password,
                            encoding, newUser, version, updateAndLogin);


                    DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(editAccountAction);
                    DispatchResult result = resultFuture.get();

                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_EDIT_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_EDIT_OK), true);
                        } else {
                            notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_EDIT_FAILED), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.IM_ACCOUNT_EDIT_FAILED), true);
                }
            }
        });
    }

    /**
     * Updates the master profile; the three flags tell the server which of password, email and
     * newsletter changed. The password is encoded and sent in every case, as on the other password
     * paths.
     */
    @Override
    public void editMaster(final EAccount eAccount, final boolean passwordChanged, final boolean emailChanged,
                           final boolean newsletterChanged) {
        String key = control.getEncryptionKey();
        if (key != null) {
            doEditMaster(eAccount, passwordChanged, emailChanged, newsletterChanged, key);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    doEditMaster(eAccount, passwordChanged, emailChanged, newsletterChanged, control.getEncryptionKey());
                }
            };
            control.requestPublicKey(r);
        }

    }

    private void doEditMaster(final EAccount eAccount, final boolean passwordChanged, final boolean emailChanged,
                              final boolean newsletterChanged, final String key) {
        Control.getInstance().notifyReconnectingModeIfNecessary();
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                // The eAccount parameter shadows the field, so this encodes the password of the
                // account passed in, not of the current master account.
                String password = Security.encrypt(key, eAccount.getPassword());
                String encoding = "rsa";
                if (password == null) {
                    password = eAccount.getPassword();
                    encoding = "plaintext";
                }
                RalneRexClient client = control.getRalnerexClient();

                Action editAccountAction = client.getActionFactory().createUpdateProfileEA(eAccount, password, encoding, passwordChanged, emailChanged,
                        newsletterChanged);

                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(editAccountAction);
                try {
                    DispatchResult result = resultFuture.get();

                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_EDIT_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_EDIT_OK), true);
                        } else {
                            notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_EDIT_FAILED), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_EDIT_FAILED), true);
                }
            }
        });
    }

    /**
     * Register a new EA account.
     * @param eAccount EAccount instance.
     */
    public void register(final EAccount eAccount) {
        // Key handling as in signin.
        String key = control.getEncryptionKey();
        if (key != null) {
            doRegister(eAccount, key);
        } else {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    doRegister(eAccount, control.getEncryptionKey());
                }
            };
            control.requestPublicKey(r);
        }
    }
    
    
    public void doRegister(final EAccount eAccount, final String key) {
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> flurryParams = new TreeMap<String, String>();
                // If the session has no supported networks yet they are requested first, because
                // registration does not go through beforeEALoginPerformed.
                if (accountFactory.getSessionSupportedNetworks().isEmpty()) {
                    Control.getInstance().requestSupportedNetworks();
                }

                String password = Security.encrypt(key, eAccount.getPassword());
                String encoding = "rsa";
                if (password == null) {
                    password = eAccount.getPassword();
                    encoding = "plaintext";
                }
                flurryParams.put("encoding", encoding);
                RalneRexClient client = control.getRalnerexClient();
                try {
                    Action createAccountAction = client.getActionFactory().createSignupEA(eAccount, password, encoding, control.getClientParams());
                    DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(createAccountAction);
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_CREATED_FAILED, true), true);
                        flurryParams.put("result", "null");
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            // On OK the new account becomes the current one, and when a hash is
                            // returned the same post-login steps as sign-in run.
                            // EA_ACCOUNT_CREATED_OK is raised either way, after EA_HASH_RECEIVED
                            // when a hash came back.
                            setEAccount(eAccount);
                            String hash = (String) params.get("e_hash");
                            if (hash != null) {
                                eAccount.setHash(hash);
                                afterEALoginPerformed();
                            }
                            notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_CREATED_OK), true);
                            flurryParams.put("result", "OK");
                        } else {
                            notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_CREATED_FAILED), true);
                            flurryParams.put("result", "FAILED");
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_CREATED_FAILED), true);
                    flurryParams.put("result", "FAILED: exception: " + e);
                }
                // Recorded as a sign-up event after every branch; the result is "null", OK, FAILED
                // or the exception text.
                FlurryLogger.getInstance().onEvent(FlurryLogger.EventType.EA_SIGNUP, flurryParams);
            }
        });
    }

    /**
     * EA_CHECK_OK needs both e_result OK and e_available "yes" in any letter case. E.g. OK with
     * "YES" passes, OK with "no" or with no e_available fails, and a non-OK e_result fails without
     * looking at availability.
     */
    public void checkEID(final String ralneRexID) {
        final ExecutorService requestService = Control.getInstance().getRequestService();
        requestService.execute(new Runnable() {
            @Override
            public void run() {
                RalneRexClient client = control.getRalnerexClient();
                Action checkIDAction = client.getActionFactory().createCheckAvailabilityEA(ralneRexID);
                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(checkIDAction);

                try {
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.EA_CHECK_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            String eAvailable = (String) params.get("e_available");

                            if ("yes".equalsIgnoreCase(eAvailable)) {
                                notifyStateChanged(new AccountEvent(Type.EA_CHECK_OK), true);
                            } else {
                                notifyStateChanged(new AccountEvent(Type.EA_CHECK_FAILED), true);
                            }
                        } else {
                            notifyStateChanged(new AccountEvent(Type.EA_CHECK_FAILED), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.EA_CHECK_FAILED), true);
                }
            }
        });
    }

    /**
     * Sends the profile request and waits only for it to finish. The result is dropped here, and
     * errors are printed rather than turned into events.
     */
    public void requestProfile() {
        final ExecutorService requestService = Control.getInstance().getRequestService();
        requestService.execute(new Runnable() {
            @Override
            public void run() {
                RalneRexClient client = control.getRalnerexClient();
                Action getProfileAction = client.getActionFactory().createGetProfileEA();
                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(getProfileAction);
                try {
                    resultFuture.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void setScreenName(final String screenName) {
        // The reconnect notice is raised even when there is no master account; apart from that,
        // nothing happens when eAccount is null.
        Control.getInstance().notifyReconnectingModeIfNecessary();
        if (eAccount != null) {
            // The local account is changed and EA_PROFILE_UPDATED is sent on the caller's thread
            // before the server request, so listeners see the new name at once even if the request
            // later fails.
            eAccount.setScreenName(screenName);
            fireAccountChangedEvent();
            final ExecutorService requestService = Control.getInstance().getRequestService();

            requestService.execute(new Runnable() {
                @Override
                public void run() {
                    RalneRexClient client = control.getRalnerexClient();

                    Action screenNameAction = client.getActionFactory().createSetScreenName(eAccount, screenName);

                    DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(screenNameAction);
                    try {
                        DispatchResult result = resultFuture.get();
                        if (result == null) {
                            resultFuture.cancel(false);
                            notifyStateChanged(new AccountEvent(Type.IM_SCREENNAME_SET_FAILED, true), true);
                        } else {
                            Map<?, ?> params = result.getParameters();
                            String eResult = (String)params.get("e_result");

                            if ("OK".equalsIgnoreCase(eResult)) {
                                notifyStateChanged(new AccountEvent(Type.IM_SCREENNAME_SET_OK), true);
                            } else {
                                notifyStateChanged(new AccountEvent(Type.IM_SCREENNAME_SET_FAILED), true);
                            }
                        }
                    } catch (Exception e) {
                        notifyStateChanged(new AccountEvent(Type.IM_SCREENNAME_SET_FAILED), true);

                    }
                }
            });

        }
    }

    private void fireAccountChangedEvent() {
        notifyStateChanged(new AccountEvent(Type.EA_PROFILE_UPDATED, eAccount), true);
    }

    public void setPersonalMessage(final String message) {
    }

    public void setDisplayPicture(final byte[] data) {
        // REQUESTED goes out on the caller's thread before the upload is queued, so listeners can
        // react at once.
        notifyStateChanged(new AccountEvent(Type.EA_SET_DISPLAY_PICTURE_REQUESTED), true);

        final ExecutorService requestService = Control.getInstance().getRequestService();
        requestService.execute(new Runnable() {
            @Override
            public void run() {
                RalneRexClient client = control.getRalnerexClient();

                Action dpAction = client.getActionFactory().createSetDisplayPicture(data);

                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(dpAction);
                try {
                    DispatchResult result = resultFuture.get();

                    // Success here is judged by result.isOk() rather than by the e_result string
                    // used elsewhere.
                    if (result != null && result.isOk()) {
                        // On success the cache entry for the account's current picture URL is
                        // removed, so a later load does not return the old image. A null master
                        // account throws here and ends in the FAILED branch below.
                        String dpURL = getEAccount().getDisplayPictureURL();
                        if (dpURL != null) {
                            Control.getInstance().getImageControl().removeFromCache(dpURL);
                        }
                        notifyStateChanged(new AccountEvent(Type.EA_SET_DISPLAY_PICTURE_OK, data), true);
                    } else {
                        notifyStateChanged(new AccountEvent(Type.EA_SET_DISPLAY_PICTURE_FAILED), true);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error setting display picture", e);
                    notifyStateChanged(new AccountEvent(Type.EA_SET_DISPLAY_PICTURE_FAILED), true);
                }
            }
        });
    }

    /**
     * Sends the given settings string for the passed account and reports EA_PROFILE_SAVED_OK or
     * EA_PROFILE_SAVED_FAILED.
     */
    public void saveProfile(final EAccount eAccount, final String profileSettings) {
        final ExecutorService requestService = Control.getInstance().getRequestService();
        requestService.execute(new Runnable() {
            @Override
            public void run() {
                RalneRexClient client = control.getRalnerexClient();

                Action saveAction = client.getActionFactory().createSaveProfile(eAccount, profileSettings);

                DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(saveAction);
                try {
                    DispatchResult result = resultFuture.get();
                    if (result == null) {
                        resultFuture.cancel(false);
                        notifyStateChanged(new AccountEvent(Type.EA_PROFILE_SAVED_FAILED, true), true);
                    } else {
                        Map<?, ?> params = result.getParameters();
                        String eResult = (String)params.get("e_result");

                        if ("OK".equalsIgnoreCase(eResult)) {
                            notifyStateChanged(new AccountEvent(Type.EA_PROFILE_SAVED_OK), true);
                        } else {
                            notifyStateChanged(new AccountEvent(Type.EA_PROFILE_SAVED_FAILED), true);
                        }
                    }
                } catch (Exception e) {
                    notifyStateChanged(new AccountEvent(Type.EA_PROFILE_SAVED_FAILED), true);
                }
            }
        });
    }

    /**
     * Set the status for the account.
     * @param status new status.
     */
    public void setStatus(final OnlineStatus status, final String message) {
        // Without a master account the call does nothing. Otherwise the status and custom message
        // are applied locally and announced before the server request, as in setScreenName.
        if (eAccount != null) {
            eAccount.setOnlineStatus(status);
            eAccount.setCustomMessage(message);

            fireAccountChangedEvent();

            final ExecutorService requestService = Control.getInstance().getRequestService();
            requestService.execute(new Runnable() {
                @Override
                public void run() {
                    RalneRexClient client = control.getRalnerexClient();

                    Action statusAction = client.getActionFactory().createSetStatus(eAccount, status, message);

                    DispatchResultFuture resultFuture = control.getRalnerexClient().dispatchAction(statusAction);
                    try {
                        DispatchResult result = resultFuture.get();
                        if (result == null) {
                            resultFuture.cancel(false);
                            notifyStateChanged(new AccountEvent(Type.IM_STATUS_SET_FAILED, true), true);
                        } else {
                            Map<?, ?> params = result.getParameters();
                            String eResult = (String)params.get("e_result");

                            if ("OK".equalsIgnoreCase(eResult)) {
                                notifyStateChanged(new AccountEvent(Type.IM_STATUS_SET_OK), true);
                            } else {
                                notifyStateChanged(new AccountEvent(Type.IM_STATUS_SET_FAILED), true);
                            }
                        }
                    } catch (Exception e) {
                        notifyStateChanged(new AccountEvent(Type.IM_STATUS_SET_FAILED), true);
                    }
                }
            });
        }

    }

    /**
     * Synchronized with the swap in setEAccount, so a caller sees either the old account or the
     * new one.
     */
    public synchronized EAccount getEAccount() {
        return eAccount;
    }

    /**
     * Register listener for account events
     * @param listener account event listener
     */
    public void registerListener(AccountEventListener listener) {
        synchronized (listeners) {
            // For a SingleInstanceEventListener, at most one listener of exactly the same class is
            // kept, because an existing one of that class is removed first. E.g. registering a
            // second instance of class X replaces the first, while a subclass of X counts as a
            // different class and stays alongside it.
            if (listener instanceof SingleInstanceEventListener) {
                AccountEventListener toBeRemoved = null;
                for (AccountEventListener element : listeners) {
                    if (element.getClass().equals(listener.getClass())) {
                        toBeRemoved = element;
                        break;
                    }
                }
                if (toBeRemoved != null) {
                    listeners.remove(toBeRemoved);
                }
            }
            // The set is a HashSet, so adding a listener that is already present leaves one entry.
            listeners.add(listener);
        }
    }

    private void beforeEALoginPerformed() {
        // Runs on the request thread at the start of each sign-in attempt.
        Log.d(TAG, "beforeEALoginPerformed() called!");
        Control.getInstance().requestSupportedNetworks();
        Control.getInstance().preloadOAUTHParams();
    }

    private void afterEALoginPerformed() {
        // Runs after a sign-in or registration returns a hash. It saves state, clears the
        // disconnected flag, queues the profile, survey and push-parameter requests, and then
        // announces EA_HASH_RECEIVED.
        Control.getInstance().saveState();
        

        Control.getInstance().setMasterDisconnected(false);

        // requestProfile only queues a task, so the hash event below does not wait for the
        // profile.
        requestProfile();
        Control.getInstance().requestSurvey();
        Control.getInstance().sendGetPushParams(true);

        notifyStateChanged(new AccountEvent(Type.EA_HASH_RECEIVED), true);
    }

    /**
     * Unregister listener for account events.
     * @param listener account event listener.
     */
    public void unregisterListener(AccountEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void unregisterListeners() {
        synchronized (listeners) {
            // Drops every listener; later events reach no one until new listeners register.
            listeners.clear();
        }
    }

    private void notifyStateChanged(final AccountEvent event, final boolean sameThread) {
        // With sameThread true, delivery happens on the calling thread, which every request task
        // here uses; false hands delivery to the notifier executor.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Set<AccountEventListener> lc;
                synchronized (listeners) {
                    // The copy is taken under the lock and iterated outside it, so a slow listener
                    // does not block registration, and listeners may change the set while being
                    // notified.
                    lc = new HashSet<AccountEventListener>(listeners);
                }
                for(AccountEventListener listener : lc) {
                    listener.stateChanged(event);
                }
            }
        };
        if (sameThread) {
            runnable.run();
        } else {
            try {
                // When the notifier executor is shut down or refuses the task, the event is
                // dropped without an error.
                Control.getInstance().getNotifierService().execute(runnable);
            } catch (IllegalStateException e) {
                //ignore, executor has been terminated
            } catch (RejectedExecutionException e) {
                //ignore, executor has been terminated
            }
        }
    }

    public void notifyStateChanged(final AccountEvent event) {
       // Public entry point; delivery always goes through the notifier executor, never the
       // caller's thread.
       notifyStateChanged(event, false);
    }

    /**
     * Set EA account.
     * @param eAccount EA account.
     */
    public void setEAccount(EAccount eAccount) {
        EAccount oldEA;
        // Swaps under the same lock as getEAccount. The event, which carries the new and old
        // accounts, is queued outside the lock.
        synchronized (this) {
            oldEA = this.eAccount;
            this.eAccount = eAccount;
        }
        notifyStateChanged(new AccountEvent(Type.EA_ACCOUNT_CHANGED, this.eAccount, oldEA));
    }

    @Override
    public IMAccountFactory getIMAccountFactory() {
        return accountFactory;
    }

    
    public void handleOAuth(final String user, final String sessionKey, final IMType imType) {
        // Links a network account from an OAuth login, using the session key as its password.
        final ExecutorService requestService = Control.getInstance().getRequestService();

        requestService.execute(new Runnable() {
            @Override
            public void run() {
                final String service;
                if (imType != null) {
                    service = imType.name();
                } else {
                    service = null;
                }
                // If any of user, session key or network type is missing, the call fails at once;
                // e.g. a null imType gives a null service and OAUTH_FAILED.
                if (user == null || service == null || sessionKey == null) {
                    notifyStateChanged(new AccountEvent(AccountEvent.Type.OAUTH_FAILED), true);
                } else {
                    notifyStateChanged(new AccountEvent(AccountEvent.Type.OAUTH_IN_PROGRESS), true);
                    
                    // An existing linked account for the same network and user gets the new key
                    // and is edited with signinOnOK true; otherwise the factory builds a new
                    // account, which is added.
                    IMAccount existingIMAccount = eAccount.findAccount(IMType.getIMTypeByName(service), user);
                    if (existingIMAccount == null) {
                        final IMAccount imAccount = getIMAccountFactory().getIMAccount(service, user);

                        imAccount.setPassword(sessionKey);
                        // The new account's auto sign-in setting comes from Control's OAuth
                        // auto-login option.
                        imAccount.setAutoSignin(Control.getInstance().getAccountOAuthAutoLoginOption());

                        addAccountToEA(imAccount);
                    } else {
                        existingIMAccount.setPassword(sessionKey);
                        editAccount(existingIMAccount, user, true);
                    }

                    // OAUTH_OK is sent as soon as the add or edit has been started, not after it
                    // completes; that add or edit raises its own OK or FAILED event later.
                    notifyStateChanged(new AccountEvent(AccountEvent.Type.OAUTH_OK), true);
                }
            }
        });
    }

}
