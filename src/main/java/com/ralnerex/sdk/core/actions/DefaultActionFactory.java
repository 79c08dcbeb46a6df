package com.ralnerex.sdk.core.actions;

import com.ralnerex.sdk.Action;
import com.ralnerex.sdk.ActionFactory;
import com.ralnerex.sdk.RalneRexClientParams;
import com.ralnerex.sdk.core.ActionImpl;
import com.ralnerex.sdk.core.network.actions.MigrateAction;
import com.ralnerex.sdk.core.network.actions.RecoverAction;
import com.ralnerex.sdk.core.util.Base64;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Builds each Action as a command name plus a Hashtable of string parameters. Hashtable throws
 * NullPointerException on a null value, so optional parameters are guarded before each put.
 * Required ones are checked up front with IllegalArgumentException. Values read from domain
 * objects are not checked, so a null one surfaces as NullPointerException from put. Account-level
 * commands use network "MASTER", and IM-level commands use the account's network.
 */
public class DefaultActionFactory implements ActionFactory {

    @Override
    public String getApiVersion() {
        // A fixed string, not read from client params.
        return "2.7";
    }

    /**
     * Create EA Login action.
     */
    @Override
    public Action createEALogin(final String e_user, final String e_password, final String e_version) {
        // All optional values are null here, so e_version must be non-null or the full overload
        // throws.
        return createEALogin(e_user, e_password, e_version, null, null, null, null, null);
    }

    /**
     * Create EA Login action with optional parameters.
     */
    @Override
    public Action createEALogin(final String e_user, final String e_password, final String e_version, final String e_encoding, final String e_silent, final String e_service, final String e_ip, final RalneRexClientParams ralnerexClientParams) {
        if (e_user == null) {
            throw new IllegalArgumentException("e_user cannot be null");
        }
        if (e_password == null) {
            throw new IllegalArgumentException("e_password cannot be null");
        }
        // e_version may be null only when clientParams can supply it. addVersioningParameters
        // fills it in later, so the request still carries a version.
        if (e_version == null && (ralnerexClientParams == null || ralnerexClientParams.getParameterValue("ralnerex.client.version") == null)) {
            throw new IllegalArgumentException("e_version cannot be null");
        }

        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network","MASTER");
        command.put("e_user", e_user);
        command.put("e_password", e_password);
        // An explicit e_version may still be overwritten by the client's version in
        // addVersioningParameters.
        if (e_version != null) {
            command.put("e_version", e_version);
        }
        if (e_encoding != null) {
            command.put("e_encoding", e_encoding);
        }
        if (e_ip != null) {
            command.put("e_ip", e_ip);
        }
        if (e_silent != null) {
            command.put("e_silent", e_silent);
        }
        if (e_service != null) {
            command.put("e_service", e_service);
        }

        // This runs after the explicit puts, so a value from clientParams replaces a same-named
        // argument. For example, e_version "1.0" passed in and "ralnerex.client.version" set to
        // "2.0" sends "2.0".
        addVersioningParameters(command, ralnerexClientParams);

        return new ActionImpl("ea_login", command);
    }

    /**
     * Create network support action
     */
    @Override
    public Action createNetworkSupport(String e_version, String e_build, String e_device) {
        if (e_version == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network","MASTER");
        command.put("e_version", e_version);
        // e_build and e_device are not checked, so a null in either makes put throw
        // NullPointerException.
        command.put("e_build", e_build);
        command.put("e_device", e_device);
        return new ActionImpl("network_support", command);
    }

    /**
     * Creates ActionImpl that represents a command to add a new IM Account to eAccount.
     *
     * @param eAccount     {@link EAccount} object to which a user creates new IMAccount.
     * @param account      New IM account.
     * @param clientParams {@link RalneRexClientParams} instance.
     * @return {@link Action} with "ea_add_login" as a command.
     * @throws IllegalArgumentException Important parameters are null.
     */
    @Override
    public Action createAddAccountEA(final EAccount eAccount, final IMAccount account, final RalneRexClientParams clientParams) {
        // The version check comes before the null checks on the accounts. With everything null,
        // the message therefore names e_version. Without this check, addVersioningParameters would
        // silently omit e_version.
        if (clientParams == null || clientParams.getParameterValue("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        command.put("e_user", account.getUser());
        command.put("e_password", account.getPassword());
        command.put("e_service", account.getNetwork().toUpperCase());
        command.put("e_initial", account.getOnlineStatus().getCode());
        // Booleans are sent as the literal strings "true" or "false".
        command.put("e_signin", account.isAutoSignin() ? "true" : "false");
        command.put("e_hash", eAccount.getHash());

        addVersioningParameters(command, clientParams);

        return new ActionImpl("ea_add_login", command);
    }

    /**
     * Creates ActionImpl that represents a command to add a new IM Account to eAccount.
     *
     * @param eAccount     {@link EAccount} object to which a user creates new IMAccount.
     * @param account      New IM account.
     * @param encoding     encoding of password parameter (plaintext or base64)
     * @param clientParams {@link RalneRexClientParams} instance.
     * @return {@link Action} with "ea_add_login" as a command.
     * @throws IllegalArgumentException Important parameters are null.
     */
    @Override
    public Action createAddAccountEA(final EAccount eAccount, final IMAccount account, final String password, final String encoding, final RalneRexClientParams clientParams) {
        // The version check comes before the account checks, as in the other overload. The
        // password and encoding are taken as given rather than from the account.
        if (clientParams == null || clientParams.getParameterValue("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        command.put("e_user", account.getUser());
        // A null password or encoding makes put throw NullPointerException, since neither is
        // checked.
        command.put("e_password", password);
        command.put("e_encoding", encoding);
        command.put("e_service", account.getNetwork().toUpperCase());
        command.put("e_initial", account.getOnlineStatus().getCode());
        command.put("e_signin", account.isAutoSignin() ? "true" : "false");
        command.put("e_hash", eAccount.getHash());

        addVersioningParameters(command, clientParams);

        return new ActionImpl("ea_add_login", command);
    }

    /**
     * Creates ActionImpl that represents a command to edit e-account.
     *
     * @param eAccount  User's eAccount.
     * @param account   User's IM account. Should have respectively user, network and auto-signin set.
     * @param e_newuser new e-buddy username
     * @return {@link Action} with "ea_update_login" as a command.
     * @throws IllegalArgumentException eAccount or account are null.
     */
    @Override
    public Action createEditAccountEA(final EAccount eAccount, final IMAccount account, final String e_newuser) {
        // Sends the account's stored password marked as "plaintext".
        return createEditAccountEA(eAccount, account, account.getPassword(), "plaintext", e_newuser);
    }

    /**
     * Creates ActionImpl that represents a command to edit e-account.
     *
     * @param eAccount  User's eAccount.
     * @param account   User's IM account. Should have respectively user, network and auto-signin set.
     * @param encoding  parameter encoding (e.g. plaintext or base64)
     * @param e_newuser new e-buddy username
     * @return {@link Action} with "ea_update_login" as a command.
     * @throws IllegalArgumentException eAccount or account are null.
     */
    @Override
    public Action createEditAccountEA(final EAccount eAccount, final IMAccount account, final String password, final String encoding, final String e_newuser) {
        // Passes a null e_version and false, so this overload always yields "ea_update_login".
        return createEditAccountEA(eAccount, account, password, encoding, e_newuser, null, false);
    }

    /**
     * Creates ActionImpl that represents a command to edit e-account.
     *
     * @param eAccount       User's eAccount.
     * @param account        User's IM account. Should have respectively user, network and auto-signin set.
     * @param encoding       parameter encoding (e.g. plaintext or base64)
     * @param e_newuser      new e-buddy username
     * @param e_version      client version
     * @param updateAndLogin If the creation or update of the EA account should be followed by a login with the new credentials
     * @return {@link Action} with "ea_update_login"  or "ea_update_and_login" as a command.
     * @throws IllegalArgumentException eAccount or account are null, or e_version is null when updateAndLogin is set.
     */
    @Override
    public Action createEditAccountEA(final EAccount eAccount, final IMAccount account, final String password, final String encoding, final String e_newuser, final String e_version, final boolean updateAndLogin) {
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        // Checked before building, since "ea_update_and_login" cannot be issued without a version.
        if (e_version == null && updateAndLogin) {
            throw new IllegalArgumentException("e_version cannot be null for the 'ea_update_and_login'");
        }

        // The single flag picks the command name, and it also decides whether e_version is sent.
        final String eAction = updateAndLogin ? "ea_update_and_login" : "ea_update_login";
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        command.put("e_user", account.getUser());
        if (e_newuser != null) {
            command.put("e_newuser", e_newuser);
        }
        // A null or empty password sends no e_password key, while every other field is still sent.
        if (password != null && !password.equals("")) {
            command.put("e_password", password);
        }
        // e_version is sent only for "ea_update_and_login". With updateAndLogin false, a given
        // e_version is dropped.
        if (e_version != null && updateAndLogin) {
            command.put("e_version", e_version);
        }
        // Put unconditionally, so a null encoding throws NullPointerException here.
        command.put("e_encoding", encoding);
        command.put("e_service", account.getNetwork().toUpperCase());
        command.put("e_signin", account.isAutoSignin() ? "true" : "false");
        command.put("e_hash", eAccount.getHash());
        return new ActionImpl(eAction, command);
    }

    /**
     * Creates ActionImpl that represents a command to retrieve a list of all linked accounts from eAccount.
     *
     * @param eAccount {@link EAccount} object that represents RalneRex account.
     * @return {@link Action} with "ea_list_logins" command.
     * @throws IllegalArgumentException eAccount cannot be null.
     */
    public Action createListAccountsEA(final EAccount eAccount) {
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        command.put("e_hash", eAccount.getHash());
        return new ActionImpl("ea_list_logins", command);
    }

    /**
     * Creates ActionImpl that represents a command to remove user's IM account.
     *
     * @param account IM account to be removed. Should have user and network set.
     * @return {@link Action} with "ea_remove_login" command.
     * @throws IllegalArgumentException account cannot be null.
     */
    @Override
    public Action createRemoveAccountEA(final IMAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        command.put("e_user", account.getUser());
        command.put("e_service", account.getNetwork().toUpperCase());
        return new ActionImpl("ea_remove_login", command);
    }

    /**
     * Creates ActionImpl that represents a command to login network over HTTP.
     *
     * @param account      User's account that is meant to be logged in.
     * @param status       Desired online status for user.
     * @param clientParams {@link RalneRexClientParams} instance.
     * @return {@link Action} with "ea_login_network" command.
     * @throws IllegalArgumentException Important parameters are null.
     */
    @Override
    public Action createLoginNetwork(final IMAccount account, final OnlineStatus status, final RalneRexClientParams clientParams) {
        // The client version is required even though addVersioningParameters itself tolerates null
        // params.
        if (clientParams == null || clientParams.getParameterValue("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        if (status == null) {
            throw new IllegalArgumentException("status cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_status", status.getCode());
        command.put("e_user", account.getUser());
        command.put("e_service", account.getNetwork().toUpperCase());
        command.put("e_network", "MASTER");

        addVersioningParameters(command, clientParams);

        return new ActionImpl("ea_login_network", command);
    }

    /**
     * Creates ActionImpl that represents a command to login User's IMAccount.
     *
     * @param account      User's account that is meant to be logged in.
     * @param status       Desired online status for user.
     * @param clientParams {@link RalneRexClientParams} instance.
     * @return {@link Action} with "login" command.
     * @throws IllegalArgumentException Important parameters are null.
     */
    @Override
    public Action createLogin(final IMAccount account, final OnlineStatus status, final RalneRexClientParams clientParams) {
        if (clientParams == null || clientParams.getParameterValue("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        if (status == null) {
            throw new IllegalArgumentException("status cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_status", status.getCode());
        command.put("e_user", account.getUser());
        command.put("e_password", account.getPassword());
        command.put("e_encoding", "plaintext");
        // For IM login the upper-cased network goes in e_network, not e_service. The password is
        // marked "plaintext".
        command.put("e_network", account.getNetwork().toUpperCase());

        addVersioningParameters(command, clientParams);

        return new ActionImpl("login", command);
    }

    /**
     * Creates ActionImpl that represents a command to logout User's IMAccount.
     *
     * @param account User's IM account that is meant to be logged out.
     * @return {@link Action} with "logout" command.
     * @throws IllegalArgumentException account is null or its hash is not set.
     */
    @Override
    public Action createLogout(final IMAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        // The hash must be non-null and non-empty, since the logout is addressed by hash alone.
        if (account.getHash() == null || account.getHash().equals("")) {
            throw new IllegalArgumentException("account hash not set");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork().toUpperCase());
        return new ActionImpl("logout", command);
    }

    /**
     * Creates ActionImpl that represents a command of logging out of ralneRex account.
     *
     * @return {@link ActionImpl} with "logout" command.
     */
    @Override
    public Action createEALogout() {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        // Uses the same "logout" command as createLogout. It differs only by network "MASTER" and
        // the absence of a hash.
        return new ActionImpl("logout", command);
    }

    /**
     * Creates ActionImpl that represents a command to set the highest protocol version you support.
     *
     * @param protocol Protocol version (between 0 and 2).
     * @return {@link ActionImpl} with "set_protocol" command.
     * @throws IllegalArgumentException protocol should be within 0 and 2, inclusive.
     */
    @Override
    public Action createSetProtocol(final int protocol) {
        // Only 0, 1 and 2 are accepted. The value is sent as a decimal string under e_version, so
        // 2 becomes "2".
        if (protocol < 0 || protocol > 2) {
            throw new IllegalArgumentException("protocol should be within 0 and 2, inclusive.");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_version", Integer.toString(protocol));
        return new ActionImpl("set_protocol", command);
    }

    /**
     * Creates ActionImpl that represents a command to get all User's IM contacts.
     *
     * @param account User's IM account to process its contacts.
     * @return {@link Action} with "get_contacts" command.
     * @throws IllegalArgumentException account cannot be null.
     */
    @Override
    public Action createGetContacts(final IMAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork().toUpperCase());
        // Fixed flags: e_online is always "false" and e_compression is always "true".
        command.put("e_online", "false");
        command.put("e_compression", "true");
        return new ActionImpl("get_contacts", command, true);
    }


    /**
     * Creates ActionImpl that represents a command to add a new contact to User's IM account.
     *
     * @param account User's IM account to which a contact is added.
     * @param e_user  User name of contact represented normally by full email address of IM account, for example: user@example.com.
     * @param e_group Contact's group.
     * @return {@link Action} with "add_contact" command.
     * @throws IllegalArgumentException account or e_user is null.
     */
    @Override
    public Action createAddContact(final IMAccount account, final String e_user, final String e_group) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        if (e_user == null) {
            throw new IllegalArgumentException("e_user cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", e_user);
        if (e_group != null) {
            command.put("e_group", e_group);
        }
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork().toUpperCase());
        return new ActionImpl("add_contact", command);
    }


    /**
     * Creates ActionImpl that represents a command to delete an IM contact.
     *
     * @param contact Contact to be deleted.
     * @return {@link Action} with "delete_contact" command.
     * @throws IllegalArgumentException contact cannot be null.
     */
    @Override
    public Action createDeleteContact(final Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork().toUpperCase());
        command.put("e_hash", contact.getIMAccount().getHash());
        return new ActionImpl("delete_contact", command, true);
    }

    /**
     * Creates ActionImpl that represents a command to block an IM contact.
     *
     * @param contact Contact to be blocked.
     * @return {@link Action} with "block_contact" as a command.
     * @throws IllegalArgumentException contact cannot be null.
     */
    @Override
    public Action createBlockContact(final Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork().toUpperCase());
        command.put("e_hash", contact.getIMAccount().getHash());
        return new ActionImpl("block_contact", command, false);
    }

    /**
     * Creates ActionImpl that represents a command to unblock an IM contact.
     *
     * @param contact Contact to be unblocked.
     * @return {@link Action} with "unblock_contact" as a command.
     * @throws IllegalArgumentException contact cannot be null.
     */
    @Override
    public Action createUnblockContact(final Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork().toUpperCase());
        command.put("e_hash", contact.getIMAccount().getHash());
        return new ActionImpl("unblock_contact", command, false);
    }

    /**
     * Creates eAccount for a user.
     *
     * @param eAccount     new eAccount to be registered with.
     * @param clientParams {@link RalneRexClientParams} instance.
     * @return {@link Action} with "ea_create" command.
     * @throws IllegalArgumentException eAccount cannot be null.
     */
    @Override
    public Action createSignupEA(final EAccount eAccount, final RalneRexClientParams clientParams) {
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", eAccount.getUser());
        command.put("e_password", eAccount.getPassword());
        command.put("e_network", "MASTER");
        command.put("e_email", eAccount.getEmail());
        command.put("e_gender", String.valueOf(eAccount.getGender()));
        command.put("e_dob", eAccount.getBirthdate());
        // Terms acceptance is always sent as "true". Signup from this factory implies acceptance.
        command.put("e_terms", "true");
        command.put("e_newsletter", eAccount.isNewsletter() ? "true" : "false");

        // clientParams may be null here, in which case no versioning keys are added.
        addVersioningParameters(command, clientParams);

        return new ActionImpl("ea_create", command);
    }

    /**
     * Creates eAccount for a user.
     *
     * @param eAccount     new eAccount to be registered with.
     * @param password     parameter value
     * @param encoding     parameter encoding (e.g. plaintext or base64)
     * @param clientParams {@link RalneRexClientParams} instance.
     * @return {@link Action} with "ea_create" command.
     * @throws IllegalArgumentException eAccount cannot be null.
     */
    @Override
    public Action createSignupEA(final EAccount eAccount, final String password, final String encoding, final RalneRexClientParams clientParams) {
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", eAccount.getUser());
        // The password and encoding come from the arguments, not from eAccount. Neither is checked
        // for null.
        command.put("e_password", password);
        command.put("e_encoding", encoding);
        command.put("e_network", "MASTER");
        command.put("e_email", eAccount.getEmail());
        command.put("e_gender", String.valueOf(eAccount.getGender()));
        command.put("e_dob", eAccount.getBirthdate());
        command.put("e_terms", "true");
        command.put("e_newsletter", eAccount.isNewsletter() ? "true" : "false");

        addVersioningParameters(command, clientParams);

        return new ActionImpl("ea_create", command);
    }

    /**
     * Check availability for eAccount.
     *
     * @param e_user ralneRex username to be checked for availability.
     * @return {@link Action} with "ea_availability" command.
     * @throws IllegalArgumentException e_user cannot be null.
     */
    @Override
    public Action createCheckAvailabilityEA(final String e_user) {
        if (e_user == null) {
            throw new IllegalArgumentException("e_user cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        command.put("e_user", e_user);
        return new ActionImpl("ea_availability", command);
    }

    /**
     * Updates user's specific profile settings.
     *
     * @param eAccount         User's {@link EAccount} object.
     * @param passwordChanged  <code>true</code> when password has been changed.
     * @param emailChanged     <code>true</code> when email address has been changed.
     * @param newsletterOption <code>true</code> when newsletter option has been changed.
     * @return {@link Action} with "ea_update_profile" command.
     */
    @Override
    public Action createUpdateProfileEA(final EAccount eAccount, final boolean passwordChanged, final boolean emailChanged, final boolean newsletterOption) {
        return createUpdateProfileEA(eAccount, eAccount.getPassword(), "plaintext", passwordChanged, emailChanged, newsletterOption);
    }

    /**
     * Updates user's specific profile settings.
     *
     * @param eAccount         User's {@link EAccount} object.
     * @param password         New value for the password parameter
     * @param encoding         Encoding of the given password
     * @param passwordChanged  <code>true</code> when password has been changed.
     * @param emailChanged     <code>true</code> when email address has been changed.
     * @param newsletterOption <code>true</code> when newsletter option has been changed.
     * @return {@link Action} with "ea_update_profile" command.
     * @throws IllegalArgumentException eAccount cannot be null.
     */
    @Override
    public Action createUpdateProfileEA(final EAccount eAccount, final String password, final String encoding, final boolean passwordChanged, final boolean emailChanged, final boolean newsletterOption) {
        if (eAccount == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", eAccount.getUser());
        command.put("e_network", "MASTER");
        // The password and its encoding are sent together only when passwordChanged is true.
        // Otherwise both are left out.
        if (passwordChanged) {
            command.put("e_password", password);
            command.put("e_encoding", encoding);
        }
        // The email is sent only when it is flagged as changed and is non-null. A null address is
        // never sent.
        if (emailChanged && eAccount.getEmail() != null) {
            command.put("e_email", eAccount.getEmail());
        }
        // The flag decides whether the newsletter field is sent. The value sent is the account's
        // current isNewsletter().
        if (newsletterOption) {
            command.put("e_newsletter", eAccount.isNewsletter() ? "true" : "false");
        }
        return new ActionImpl("ea_update_profile", command);
    }

    /**
     * Creates ActionImpl that represents a command to get all user's properties.
     *
     * @return {@link Action} with "ea_get_profile" command.
     */
    @Override
    public Action createGetProfileEA() {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        return new ActionImpl("ea_get_profile", command);
    }

    /**
     * Creates ActionImpl that represents a command to change a screen name for User's IM account.
     *
     * @param account {@link Account} object representing a user.
     * @param e_screen   new screen name.
     * @return {@link Action} with "screen" command.
     * @throws IllegalArgumentException account cannot be null, e_screen cannot be null and its length should be > 0.
     */
    @Override
    public Action createSetScreenName(final Account account, final String e_screen) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        // This overload rejects an empty screen name.
        if (e_screen == null || e_screen.length() == 0) {
            throw new IllegalArgumentException("e_screen cannot be null and its length should be > 0");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_screen", e_screen);
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork().toUpperCase());
        return new ActionImpl("screen", command);
    }

    /**
     * Creates ActionImpl that represents a command to change a screen name for User's IM account.
     *
     * @param account {@link Account} object representing a user.
     * @param e_user    user name
     * @param e_screen  contact's new screen name.
     * @return {@link Action} with "screen" command.
     * @throws IllegalArgumentException if <code>account</code> or <code>e_screen</code> are <code>null</code>,
     *                                  or the <code>e_user</code> parameter is null or empty.
     */
    @Override
    public Action createSetScreenName(final Account account, final String e_user, final String e_screen) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        // This overload rejects an empty e_user but accepts an empty e_screen. Only a null
        // e_screen is rejected.
        if (e_user == null || e_user.length() == 0) {
            throw new IllegalArgumentException("e_user can not be null or empty");
        }
        if (e_screen == null) {
            throw new IllegalArgumentException("e_screen cannot be null");

        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_screen", e_screen);
        command.put("e_user", e_user);
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork().toUpperCase());
        return new ActionImpl("screen", command);
    }

    /**
     * Creates ActionImpl that represents a command to change a personal message for User's IM account.
     *
     * @param account {@link Account} object representing a user.
     * @param message    status message.
     * @return {@link Action} with "personal_message" command.
     * @throws IllegalArgumentException account cannot be null, message cannot be null and its length should be > 0.
     */
    @Override
    public Action createSetPersonalMessage(final Account account, final String message) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        // An empty message is rejected here, unlike in createSetStatus, which accepts "".
        if (message == null || message.length() == 0) {
            throw new IllegalArgumentException("message cannot be null and its length should be > 0");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_message", message);
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork().toUpperCase());
        return new ActionImpl("personal_message", command);
    }

    /**
     * Creates ActionImpl that represents a command to give User's profile.
     *
     * @param eAccount         User's e-account
     * @param profileSettings e-buddy profile fields in encoded base64 JSON object.
     * @return {@link Action} with "save_profile" command.
     */
    @Override
    public Action createSaveProfile(final EAccount eAccount, final String profileSettings) {
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        // Passed through as given, with no encoding applied. A null value makes put throw
        // NullPointerException.
        command.put("e_profile", profileSettings);
        command.put("e_network", "MASTER");
        command.put("e_hash", eAccount.getHash());
        return new ActionImpl("save_profile", command);
    }

    /**
     * Creates ActionImpl that represents a command to set User's online status and status message.
     *
     * @param account {@link Account} object that represents User's account.
     * @param status  {@link OnlineStatus} that represents desired status for given user.
     * @param message Status's text message.
     * @return {@link Action} with "status" command.
     * @throws IllegalArgumentException account, status and message cannot be null.
     */
    @Override
    public Action createSetStatus(final Account account, final OnlineStatus status, final String message) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }
        // Checked before getCode() and getIconName() are called on it.
        if (status == null) {
            throw new IllegalArgumentException("status cannot be null");
        }
        if (message == null) {
            throw new IllegalArgumentException("message cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_status", status.getCode());
        command.put("e_network", account.getNetwork().toUpperCase());
        command.put("e_hash", account.getHash());
        // A HIDDEN status always sends an empty message, whatever text was passed.
        command.put("e_message", status == OnlineStatus.HIDDEN ? "" : message);
        // e_busy is "true" only when the status's icon name is exactly "_bsy".
        command.put("e_busy", status.getIconName().equals("_bsy") ? "true" : "false");
        return new ActionImpl("status", command, true);
    }

    /**
     * Creates ActionImpl that represents the command to request the display picture of a Contact.
     *
     * @param contact {@link Contact} whose display picture is meant to be retrieved.
     * @return {@link Action} with "request_picture" command.
     * @throws IllegalArgumentException contact cannot be null.
     */
    @Override
    public Action createRequestPicture(final Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork().toUpperCase());
        command.put("e_hash", contact.getIMAccount().getHash());
        return new ActionImpl("request_picture", command);
    }

    /**
     * Creates ActionImpl that represents the command to send nudge to a Contact.
     *
     * @param contact Contact whom to send a nudge.
     * @return {@link Action} with "buzz" command.
     * @throws IllegalArgumentException contact cannot be null.
     */
    @Override
    public Action createSendNudge(final Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork().toUpperCase());
        command.put("e_hash", contact.getIMAccount().getHash());
        return new ActionImpl("buzz", command, true);
    }

    /**
     * Creates ActionImpl that represents a command to send typing notification to a Contact.
     *
     * @param contact Receiver of typing notification.
     * @param mode    typing on when true, off otherwise.
     * @return {@link Action} with "typing" command.
     * @throws IllegalArgumentException contact cannot be null.
     */
    @Override
    public Action createSendTyping(final Contact contact, final boolean mode) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork().toUpperCase());
        command.put("e_hash", contact.getIMAccount().getHash());
        // e_mode is sent only when the account reports support for it. Otherwise the mode argument
        // has no effect.
        if (contact.getIMAccount().hasTypingModeParameter()) {
            command.put("e_mode", mode ? "on" : "off");
        }
        return new ActionImpl("typing", command, false);
    }

    /**
     * Creates ActionImpl that represents a command to get a server generated RSA public key.
     *
     * @return {@link Action} with keygen command.
     */
    @Override
    public Action createPublicKey() {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        // Key requests go to network "SECURITY" rather than "MASTER", with a fixed key type.
        command.put("e_network", "SECURITY");
        command.put("e_keytype", "rsa1024");
        return new ActionImpl("keygen", command, true);
    }

    /**
     * Creates ActionImpl that represents a command accept/refuse an IM contact.
     *
     * @param account     IMAccount to which a contact is added.
     * @param userName    User name of contact represented normally by full email address of IM account, for example: user@example.com.
     * @param acceptState Accepts contact when true, refuses otherwise.
     * @return {@link Action} with "accept_contact" command.
     */
    @Override
    public Action createAcceptContact(final IMAccount account, final String userName, final boolean acceptState) {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", userName);
        // e_add and e_block are always opposite: accepting sends "true"/"false", refusing sends
        // "false"/"true".
        command.put("e_add", acceptState ? "true" : "false");
        command.put("e_block", acceptState ? "false" : "true");
        // The network here comes from the IM type's enum name rather than from getNetwork().
        command.put("e_network", account.getIMType().name());
        command.put("e_hash", account.getHash());
        return new ActionImpl("accept_contact", command);
    }

    /**
     * Creates ActionImpl that represents a command to send text message to a Contact.
     *
     * @param contact Receiver of text message.
     * @param text    Text message to be sent.
     * @return {@link Action} with "send_message" command.
     * @throws IllegalArgumentException contact or text is null.
     */
    @Override
    public Action createSendMessage(final Contact contact, final String text) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }
        if (text == null) {
            throw new IllegalArgumentException("text cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_user", contact.getUserID());
        command.put("e_message", text);
        command.put("e_network", contact.getIMAccount().getNetwork());
        command.put("e_hash", contact.getIMAccount().getHash());
        return new ActionImpl("send_message", command, true);
    }

    /**
     * Creates ActionImpl that represents a command to poll the EMPNX.
     *
     * @return {@link Action} with "poll" command.
     */
    @Override
    public Action createPoll(final String e_time, final String e_timeout, final String e_max) {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        if (e_time != null) {
            command.put("e_time", e_time);
        }
        if (e_timeout != null) {
            command.put("e_timeout", e_timeout);
        }
        if (e_max != null) {
            command.put("e_max", e_max);
        }
        // The format is always "EMF". Every other parameter is optional, so a poll with all nulls
        // still sends e_format.
        command.put("e_format", "EMF");
        return new ActionImpl("poll", command, true);
    }

    /**
     * Creates ActionImpl that represents the command to retrieve an banner campaign.
     *
     * @param e_width     accepted width of banner.
     * @param e_height    accepted height of banner.
     * @param e_version   accepted version of ralnerex client.
     * @param e_useragent accepted user-agent of ralnerex.
     * @param e_ip        accepted ip.
     * @param e_format    accepted format of banner
     * @param e_type      the type of banner
     * @param e_area      the area to load banner from
     * @param e_operator  connection, connection network operator
     * @param e_device    device name
     * @return {@link Action} with "get_banner" command.
     */
    @Override
    public Action createGetBanner(final String e_width, final String e_height, final String e_version, final String e_useragent, final String e_ip, final String e_format, final String e_type, final String e_area, final String e_operator, final String e_device) {
        // Width, height and version are required. The remaining seven are optional and are omitted
        // when null.
        if (e_width == null) {
            throw new IllegalArgumentException("e_width cannot be null");
        }
        if (e_height == null) {
            throw new IllegalArgumentException("e_height cannot be null");
        }
        if (e_version == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_width", e_width);
        command.put("e_height", e_height);
        command.put("e_version", e_version);
        if (e_useragent != null) {
            // The key is "e_user-agent", with a hyphen, unlike the parameter name.
            command.put("e_user-agent", e_useragent);
        }
        if (e_ip != null) {
            command.put("e_ip", e_ip);
        }
        if (e_format != null) {
            command.put("e_format", e_format);
        }
        if (e_type != null) {
            command.put("e_type", e_type);
        }
        if (e_area != null) {
            command.put("e_area", e_area);
        }
        if (e_operator != null) {
            command.put("e_operator", e_operator);
        }
        if (e_device != null) {
            command.put("e_device", e_device);
        }
        return new ActionImpl("get_banner", command);
    }

    /**
     * Copies the client's version, front-end version, build, device and operator into the command.
     * A null clientParams adds nothing, and each missing parameter is skipped because Hashtable
     * rejects null values. Existing keys with the same name are overwritten. Every caller invokes
     * this last, so client params always win over earlier puts.
     */
    private void addVersioningParameters(final Hashtable<String, String> command, final RalneRexClientParams clientParams) {
        if (clientParams != null) {
            final String e_version = clientParams.getParameterValue("ralnerex.client.version");
            final String e_feversion = clientParams.getParameterValue("ralnerex.client.feversion");
            final String e_build = clientParams.getParameterValue("ralnerex.client.build");
            final String e_device = clientParams.getParameterValue("ralnerex.client.deviceName");
            final String e_operator = clientParams.getParameterValue("ralnerex.client.operatorName");

            if (e_version != null) {
                command.put("e_version", e_version);
            }
            if (e_feversion != null) {
                command.put("e_feversion", e_feversion);
            }
            if (e_build != null) {
                command.put("e_build", e_build);
            }
            if (e_device != null) {
                command.put("e_device", e_device);
            }
            if (e_operator != null) {
                command.put("e_operator", e_operator);
            }
        }
    }

    @Override
    public Action createSetDisplayPicture(byte[] data) {
        // Null is rejected because Base64 encoding needs the bytes.
        if (data == null) {
            throw new IllegalArgumentException("data cannot be null");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        // new String(byte[]) decodes the encoded bytes with the platform default charset.
        command.put("e_data", new String(Base64.encode(data)));
        return new ActionImpl("set_picture", command, true);
    }

    @Override
    public Action createSendFile(final byte[] data, final Contact contact) {
        byte[] base64Data = Base64.encode(data);
        System.gc();

        // This is the length of the Base64 text, not of the raw data. With standard padded Base64,
        // 300 raw bytes give 400.
        final int length = base64Data.length;

        final Hashtable<String, String> command = new Hashtable<String, String>();
        // The file name is fixed, whatever the data holds.
        command.put("e_file", "image.jpg");
        command.put("e_user", contact.getUserID());
        command.put("e_network", contact.getIMAccount().getNetwork());
        command.put("e_hash", contact.getIMAccount().getHash());
        command.put("e_length", String.valueOf(length));
        command.put("e_data", new String(base64Data));

        return new ActionImpl("send_file", command, true);
    }

    @Override
    public Action createSetTimeout(final long timeout) {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", "MASTER");
        // No range check is applied, so zero or negative values are sent as given, for example -1
        // becomes "-1".
        command.put("e_timeout", String.valueOf(timeout));
        return new ActionImpl("set_timeout", command, true);
    }

    @Override
    public Action createRequestSurvey(final Account account, final RalneRexClientParams clientParams) {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_hash", account.getHash());
        command.put("e_network", account.getNetwork());

        // A null clientParams is accepted here, and no versioning keys are added.
        addVersioningParameters(command, clientParams);
        // Put after the versioning keys. No versioning key is named e_locale, so the order has no
        // effect. Locale "en_US" is sent as "en_US".
        command.put("e_locale", Locale.getDefault().toString());

        return new ActionImpl("request_survey", command, true);
    }

    @Override
    public Action createMigrate() {
        return new MigrateAction();
    }

    @Override
    public Action createHibernate() {
        // Built with no parameter table at all.
        return new ActionImpl("hibernate");
    }

    @Override
    public Action createPushSettings(final String pushType, final int timeout) {
        // Defaults recoverOnKO to true.
        return createPushSettings(pushType, timeout, true);
    }

    @Override
    public Action createPushSettings(final String pushType, final int timeout, final boolean recoverOnKO) {
        // Leaves the auto-away message and interval null, so neither key is sent.
        return createPushSettings(pushType, timeout, null, null, recoverOnKO);
    }

    @Override
    public Action createPushSettings(final String pushType, final int timeout, String autoAwayMsg, Integer autoAwayInterval, final boolean recoverOnKO) {
        final Hashtable<String, String> command = new Hashtable<String, String>();
        if (pushType != null) {
            command.put("e_pushtype", pushType);
        }
        // The timeout is always sent. The push type and both auto-away values are sent only when
        // non-null.
        command.put("e_pushtimeout", Integer.toString(timeout));
        if (autoAwayMsg != null) {
            command.put("e_autoaway_msg", autoAwayMsg);
        }
        if (autoAwayInterval != null) {
            command.put("e_autoaway_interval", autoAwayInterval.toString());
        }
        // The recoverOnKO flag is passed through as the third ActionImpl argument.
        return new ActionImpl("push_settings", command, recoverOnKO);
    }

    @Override
    public Action createGetPushParams(final String pushType) {
        // Required, since the push type is the only parameter sent.
        if (pushType == null) {
            throw new IllegalArgumentException("pushType cannot be null.");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_pushtype", pushType);
        return new ActionImpl("get_push_params", command, false);
    }

    @Override
    public Action createGetOAuthURL(IMAccount.IMType imType, String eReturnUrl, String eVersion, boolean lifestreamPermissions) {
        // The enum name is sent as the network, so a null type is rejected before name() is
        // called.
        if (imType == null) {
            throw new IllegalArgumentException("imType cannot be null.");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", imType.name());
        if (eReturnUrl != null) {
            command.put("e_returnurl", eReturnUrl);
        }
        if (lifestreamPermissions) {
            // The lifestreams flag is sent as "1" only when true. When false, the key is absent
            // rather than "0".
            command.put("e_lifestreams", "1");
        }
        if (eVersion != null) {
            // e_version is optional here, unlike most builders that require it.
            command.put("e_version", eVersion);
        }
        return new ActionImpl("get_oauth_url", command);
    }

    @Override
    public Action createGetOAuthParams(IMAccount.IMType imType, boolean lifestreamPermissions) {
        if (imType == null) {
            throw new IllegalArgumentException("imType cannot be null.");
        }
        final Hashtable<String, String> command = new Hashtable<String, String>();
        command.put("e_network", imType.name());
        if (lifestreamPermissions) {
            command.put("e_lifestreams", "1");
        }
        return new ActionImpl("get_oauth_params", command);
    }

    @Override
    public Action createRecover(final String userName, final String password, final String network, final String currentHash, String encoding, long timestamp) {
        // RecoverAction takes its arguments in a different order from this method: currentHash
        // first, and network before the timestamp. The timestamp is sent as a decimal string, so
        // 1500 becomes "1500".
        return new RecoverAction(currentHash, userName, password, encoding, network, Long.toString(timestamp));
    }
}
