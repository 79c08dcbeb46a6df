/*
 * Turns status messages from the SDK into account state changes and account events, with one
 * branch per status code in onStatusChanged. Each branch reads the account and contact controllers
 * from the shared AppControl and finds an IMAccount by the message's network and account, or gets
 * one through addAccount. It updates that account's fields from the message parameters and then
 * fires an AccountEvent so listeners see the change. Messages whose network is "MASTER" act on the
 * current EAccount instead of an IM account. addContact serves two codes that differ only in the
 * pending-auth flag, and parseParams splits the profile parameter into key-value pairs.
 */
package com.ralnerex.android.control.handlers;

import android.util.Log;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.ErrorCode;
import com.ralnerex.sdk.LoginInfo;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.android.control.listener.SdkListener;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.b.encoding.ResponseCodec;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;
import com.ralnerex.sdk.domain.contact.Group;

import java.util.Hashtable;
import java.util.Map;

/**
 * Handles account events from the SDK.
 * 
 */
public final class AccountMessageHandler implements SdkListener {
    /**
     * Source of the account, contact and ad controllers, read on every message; the handler keeps
     * no account state of its own.
     */
    private final AppControl controller;

    /**
     * Binds to the shared AppControl instance; the package-private constructor below accepts any
     * AppControl instead.
     */
    public AccountMessageHandler() {
        this(AppControl.getInstance());
    }

    AccountMessageHandler(AppControl controller) {
        this.controller = controller;
    }

    /**
     * Splits text like "a=1;b=2" on ";" and then each piece on "=", giving {a=1, b=2}. A piece
     * whose split yields fewer than two parts throws on param[1], and the empty catch skips it, as
     * it skips any other RuntimeException from split or put. Null input gives an empty map, and a
     * repeated key keeps its last value.
     */
    private static Map<String, String> parseParams(String str) {
        final Map<String, String> params = new Hashtable<String, String>();
        if (str != null) {
            String[] args = ResponseCodec.split(str, ";");
            for (int c = 0; c < args.length; c++) {
                try {
                    String[] param = ResponseCodec.split(args[c], "=");
                    params.put(param[0], param[1]);
                }
                catch (RuntimeException e) {}
            }
        }
        return params;
    }

    /**
     * Gets the IM account for the message's network and account from addAccount (third argument
     * true) and adds a contact built from the "name" and "id" parameters. Only an "add" action or
     * no action adds the contact; any other action skips it but still fires IM_ACCOUNT_UPDATED. An
     * unsupported network ends silently with no event.
     */
    private void addContact(LoginInfo message, boolean pendingAuth) {
        final AccountController ac = controller.getAccountControl();
        final String accountName = message.getAccount();
        IMAccount account;
        try {
            account = ac.addAccount(message.getNetwork(), accountName, true);
            if ("add".equals(message.getParameter("action")) || message.getParameter("action") == null) {
                final String name = message.getParameter("name");
                String id = message.getParameter("id");
                // A missing or empty id falls back to the name, so a message with name "x" and no
                // id looks up and stores a contact with id "x".
                if (id == null || id.length() == 0) {
                    id = name;
                }

                // A contact already present under that id is not added again, so a repeated
                // message creates no duplicate.
                if (account.findContact(id) == null) {
                    account.addContact(new Group(id, name, pendingAuth));
                }
            }
            ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_UPDATED, account));
        }
        catch (UnsupportedNetworkException e) {}
    }

    @Override
    public void onStatusChanged(final LoginInfo message) {
        if (message.getStatus().equals(ErrorCode.CODE_0)) { // sign in OK
            final AccountController ac = controller.getAccountControl();
            // For MASTER the event carries the current EAccount; every other network is treated as
            // an IM account found by network and account name.
            if ("MASTER".equals(message.getNetwork())) {
                ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_SIGNIN_OK, ac
                        .getCurrentAccountInfo()));
            }
            else {
                // A lookup miss leaves account null, and it is still passed to updateAccount and
                // to the event.
                final IMAccount account = ac.getAccountByName(message.getNetwork(), message.getAccount());
                if (account != null) {
                    // Priority values set in this class: 2 on sign-in, 3 on disconnect, 1 for an
                    // IM account message and 0 after a successful add_login.
                    account.setPriority(2);
                }
                AccountContactHandler.updateAccount(account, message);
                ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_SIGNIN_OK, account));
            }
        }
        else if (message.getStatus().equals(ErrorCode.CODE_1)) { // disconnected
            final AccountController ac = controller.getAccountControl();
            final ContactController cc = controller.getContactControl();
            final EAccount eAccount = ac.getCurrentAccountInfo();
            // An empty reason becomes null, so the disconnect event carries either a non-empty
            // reason or none.
            String errorCode = message.getParameter("reason");
            errorCode = "".equals(errorCode) ? null : errorCode;
            if ("MASTER".equals(message.getNetwork())) {
                // For MASTER the groups are removed with a null account argument; an IM disconnect
                // removes only that account's groups, and only when the account was found.
                cc.getGroupController().removeAccountGroups(
                        (IMAccount) null);
                ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_DISCONNECTED, eAccount, errorCode));
            }
            else {
                final IMAccount account = ac.getAccountByName(message.getNetwork(), message.getAccount());
                if (account != null) {
                    account.setPriority(3);
                    cc.getGroupController().removeAccountGroups(account);
                }
                ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_DISCONNECTED, account, errorCode));
            }
        }
        else if (message.getStatus().equals(ErrorCode.CODE_19)) { // profile
            final AccountController ac = controller.getAccountControl();
            final EAccount ea = ac.getCurrentAccountInfo();
            // The "email" parameter is stored as the personal message, and only when present. A
            // "newsletter" value of "1" sets hidden; any other value, or none, clears it.
            final String personalMessage = message.getParameter("email");
            if (personalMessage != null) {
                ea.updatePersonalMessage(personalMessage);
            }
            ea.setHidden("1".equals(message.getParameter("newsletter")));
            // The profile parameter holds ";"-separated key=value pairs. Blocked is changed only
            // when the blockmsgunknownusr key is present, and is then true only for the exact text
            // "true".
            final Map<String, String> params = parseParams(message.getParameter("profile"));
            String blocked = params.get("blockmsgunknownusr");
            if (blocked != null) {
                ea.setBlocked("true".equals(blocked));
            }
            ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_PROFILE_UPDATED, ea));
        }
        else if (message.getStatus().equals(ErrorCode.CODE_20)) { // IM account
            final AccountController ac = controller.getAccountControl();
            final EAccount ea = ac.getCurrentAccountInfo();
            if (ea == null) {
                Log.e("handleIMAccount", "eAccount is null!");
            }
            if (message != null) {
                try {
                    // The account from addAccount gets priority 1 and the message's hash; an
                    // unsupported network drops the message without an event.
                    final IMAccount account = ac.addAccount(message.getNetwork(), message.getAccount(), true);
                    account.setPriority(1);
                    account.setHash(message.getParameter("hash"));
                    ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_UPDATED, account));
                }
                catch (UnsupportedNetworkException e) {}
            }
            else {
                Log.e("handleIMAccount", "message is null!");
            }
        }
        else if (message.getStatus().equals(ErrorCode.CODE_22)) { // IM username
                                                                  // update
            final AccountController ac = controller.getAccountControl();
            final EAccount eAccount = ac.getCurrentAccountInfo();
            final String oldUsername = message.getParameter("user");
            final String newUsername = message.getParameter("newuser");
            // The rename runs only when service, old name and new name are all present and the
            // service maps to a known IMType; EA_ACCOUNT_UPDATED fires in every case.
            final IMAccount.IMType serviceName = IMAccount.IMType.getIMTypeByName(message.getParameter("service"));
            if ((serviceName != null) && (oldUsername != null) && (newUsername != null)) {
                final IMAccount account = ac.getAccountByType(serviceName, oldUsername);
                if (account != null) {
                    account.setUserId(newUsername);
                }
            }
            ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_UPDATED, eAccount));
        }
        else if (message.getStatus().equals(ErrorCode.CODE_23)) { // IM login update
            final AccountController ac = controller.getAccountControl();
            final String service = message.getParameter("service");
            final String user = message.getParameter("user");
            if ((service != null) && (user != null)) {
                try {
                    // Online is true only for signin "true", and disabled is true only for valid
                    // "false", so a missing valid sets disabled to false. An unsupported network
                    // returns before any event.
                    final IMAccount account = ac.addAccount(service, user, true);
                    account.setOnline("true".equals(message.getParameter("signin")));
                    account.setDisabled("false".equals(message.getParameter("valid")));
                }
                catch (UnsupportedNetworkException e) {
                    return;
                }
            }
            final EAccount eAccount = ac.getCurrentAccountInfo();
            ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_UPDATED, eAccount));
        }
        else if (message.getStatus().equals(ErrorCode.CODE_24)) {
            final AccountController ac = controller.getAccountControl();
            final EAccount eAccount = ac.getCurrentAccountInfo();
            // Status is upper-cased, so "ok" and "OK" match alike, while operation must match
            // exactly. FAIL fires an event only for add_login; OK fires EA_ACCOUNT_UPDATED
            // whatever the operation.
            final String status = message.getParameter("status").toUpperCase();
            final String operation = message.getParameter("operation");
            if (status.equals("FAIL")) {
                if (operation.equals("add_login")) {
                    ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.IM_ACCOUNT_ADD_FAILED));
                }
            }
            else if (status.equals("OK")) {
                if (operation.equals("remove_login")) {
                    final IMAccount.IMType serviceName = IMAccount.IMType.getIMTypeByName(message
                            .getParameter("service"));
                    final String username = message.getParameter("user");
                    if ((serviceName != null) && (username != null)) {
                        final IMAccount account = ac.getAccountByType(serviceName, username);
                        if (account != null) {
                            // The account is removed directly from the list returned by
                            // getAccounts.
                            ac.getAccounts().remove(account);
                        }
                    }
                }
                else if (operation.equals("add_login")) {
                    try {
                        final IMAccount account = ac.addAccount(message.getParameter("service"), message
                                .getParameter("user"), true);
                        account.setPriority(0);
                    }
                    catch (UnsupportedNetworkException e) {}
                }
                ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.EA_ACCOUNT_UPDATED, eAccount));
            }
        }
        else if (message.getStatus().equals(ErrorCode.CODE_13)) {
            // Same contact add for both codes: the pending-auth flag is false here and true for
            // CODE_28.
            addContact(message, false);
        }
        else if (message.getStatus().equals(ErrorCode.CODE_28)) {
            addContact(message, true);
        }
        else if (message.getStatus().equals(ErrorCode.CODE_39)) {
            final AccountController ac = controller.getAccountControl();
            final String status = message.getParameter("status");
            final String user = message.getParameter("user");
            final String service = message.getParameter("service");
            // Only status "200" can raise the event. The account is looked up first by the
            // "service" and "user" parameters, then, if they are missing or match nothing, by the
            // message's own network and account. If neither lookup finds an account, no event
            // fires.
            if ("200".equals(status)) {
                IMAccount account = null;
                if ((user != null) && (service != null)) {
                    account = ac.getAccountByName(service, user);
                }
                if (account == null) {
                    account = ac.getAccountByName(message.getNetwork(), message.getAccount());
                }
                if (account != null) {
                    ac.fireAccountEvent(new AccountEvent(AccountEvent.Type.USER_CREDENTIALS_EXPIRED, account));
                }
            }
        }
        else if (message.getStatus().equals(ErrorCode.CODE_25)) {
            // Hands the "targetid" parameter to the ad preferences for parsing; no account event
            // fires.
            controller.getAdControl().getPreferences().parseTargetingTag(message.getParameter("targetid"));
        }
    }
}
