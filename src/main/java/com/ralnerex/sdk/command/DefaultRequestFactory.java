/*
 * Builds the request objects the SDK sends, each an action name plus a Hashtable of string
 * parameters wrapped in an ActionImpl. Many methods first reject null or empty arguments with
 * IllegalArgumentException, then copy identifiers from the given account, contact or caller values
 * into "e_"-prefixed keys. No state is kept between calls, so the methods can be called in any
 * order and each returns a fresh request. Requests about the user's own SDK account mostly use
 * network "MASTER", while those about one IM account or contact carry that account's network name
 * and hash. Several methods add client details through putClientInfo, and some of them first
 * require the Translator to supply a version.
 */
package com.ralnerex.sdk.command;

import com.ralnerex.sdk.Attributes;
import com.ralnerex.sdk.Gender;
import com.ralnerex.sdk.Request;
import com.ralnerex.sdk.RequestFactory;
import com.ralnerex.sdk.Translator;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.b.encoding.Base64;
import com.ralnerex.sdk.model.ActionImpl;
import com.ralnerex.sdk.b.request.MigrateRequest;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Default implementation of RequestFactory.
 */
public final class DefaultRequestFactory implements RequestFactory {

    /**
     * Puts client related info (version, build, device, operator) into the request parameters
     * when a translator is given.
     */
    private static void putClientInfo(final Hashtable<String, String> params, final Translator translator) {
        // A null translator leaves params untouched. Otherwise each of the five keys is looked up
        // and only non-null results are put, because Hashtable rejects null values; a missing
        // translation just leaves that key out.
        if (translator != null) {
            final String version = translator.translate("ralnerex.client.version");
            final String feVersion = translator.translate("ralnerex.client.feversion");
            final String build = translator.translate("ralnerex.client.build");
            final String deviceName = translator.translate("ralnerex.client.deviceName");
            final String operatorName = translator.translate("ralnerex.client.operatorName");

            // Callers run this after putting their own keys, so a translated version here replaces
            // any e_version already in params.
            if (version != null) {
                params.put("e_version", version);
            }

            if (feVersion != null) {
                params.put("e_feversion", feVersion);
            }

            if (build != null) {
                params.put("e_build", build);
            }

            if (deviceName != null) {
                params.put("e_device", deviceName);
            }

            if (operatorName != null) {
                params.put("e_operator", operatorName);
            }
        }
    }

    /**
     * Logs out the main session with only e_network "MASTER". createIMLogoutRequest uses the same
     * "logout" action but names a single IM account by hash and network.
     */
    @Override
    public Request createLogoutRequest() {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        return new ActionImpl("logout", params);
    }

    @Override
    public Request createTargetingRequest(final Gender gender, final int age) {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        // There is no null check here, so a null gender fails on getValue(). Age is sent as given
        // with no range check, e.g. 27 becomes "27".
        params.put("e_gender", gender.getValue());
        params.put("e_age", String.valueOf(age));
        return new ActionImpl("targeting", params);
    }

    /**
     * Changes the status of one IM account. All three arguments are checked before any map is
     * built, so a failed check creates no request.
     */
    @Override
    public Request createSetOnlineStatusRequest(final Account account, final OnlineStatus status, final String message) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        if (status == null) {
            throw new IllegalArgumentException("status cannot be null");
        }

        if (message == null) {
            throw new IllegalArgumentException("message cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_status", status.getCode());
        params.put("e_network", account.getNetworkName().toUpperCase());
        params.put("e_hash", account.getHash());
        params.put("e_message", message);
        // Busy is derived from the icon name, not the status code: e_busy is "true" only when
        // getIconName() is exactly "_bsy", and "false" for any other icon.
        params.put("e_busy", status.getIconName().equals("_bsy") ? "true" : "false");
        return new ActionImpl("status", params, true);
    }

    @Override
    public Request createSurveyRequest(final Account account, final Translator translator) {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        // There are no null checks, so account, its hash and its network name must be non-null for
        // Hashtable. The network name is sent as returned, not upper-cased.
        params.put("e_hash", account.getHash());
        params.put("e_network", account.getNetworkName());
        // The translator may be null, in which case the client keys are omitted. e_locale is the
        // JVM default locale's string form, e.g. "en_US".
        putClientInfo(params, translator);
        params.put("e_locale", Locale.getDefault().toString());
        return new ActionImpl("request_survey", params, true);
    }

    @Override
    public Request createScreennameSet(final Account account, final String screen) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        // An empty screen name is rejected as well as a null one.
        if (screen == null || screen.length() == 0) {
            throw new IllegalArgumentException("e_screen cannot be null and its length should be > 0");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_screen", screen);
        params.put("e_hash", account.getHash());
        params.put("e_network", account.getNetworkName().toUpperCase());
        return new ActionImpl("screen", params);
    }

    @Override
    public Request createAddAccountRequest(final EAccount eAccount, final IMAccount account, final String password,
                             final String encoding, final Translator translator) {
        // The version check runs before the account checks, so a missing version is reported even
        // when the other arguments are also null. It guarantees that putClientInfo below adds
        // e_version.
        if (translator == null || translator.translate("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }

        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }

        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        params.put("e_user", account.getUser());
        // password and encoding are not checked here but must be non-null, because Hashtable.put
        // throws NullPointerException on a null value.
        params.put("e_password", password);
        params.put("e_encoding", encoding);
        // e_network stays "MASTER" because the request goes to the SDK account. The IM account's
        // own network travels in e_service, upper-cased.
        params.put("e_service", account.getNetworkName().toUpperCase());
        params.put("e_initial", account.getInitialStatus().getCode());
        params.put("e_signin", account.isSignIn() ? "true" : "false");
        params.put("e_hash", eAccount.getHash());
        putClientInfo(params, translator);
        return new ActionImpl("ea_add_login", params);
    }

    @Override
    public Request createIMAccountEdit(final EAccount eAccount, final IMAccount account, final String password, final String encoding, final String newUser, final String version, boolean sendLogin) {

        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }

        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        // A version is required only when sendLogin is set, since only the combined
        // update-and-login action sends it.
        if (version == null && sendLogin) {
            throw new IllegalArgumentException("e_version cannot be null for the 'ea_update_and_login'");
        }

        String action = "ea_update_login";

        // The action is chosen by sendLogin: true gives "ea_update_and_login" and false gives
        // "ea_update_login".
        if (sendLogin) {
            action = "ea_update_and_login";
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        params.put("e_user", account.getUser());
        // newUser is optional and is added only when a rename is requested.
        if (newUser != null) {
            params.put("e_newuser", newUser);
        }


        // A null or empty password leaves e_password out entirely rather than sending an empty
        // value.
        if (password != null && !password.equals("")) {
            params.put("e_password", password);
        }

        // For example, sendLogin false with version "2.1" yields action "ea_update_login" and no
        // e_version key.
        if (version != null && sendLogin) {
            params.put("e_version", version);
        }

        // encoding is put unconditionally, so it must be non-null.
        params.put("e_encoding", encoding);
        params.put("e_service", account.getNetworkName().toUpperCase());
        params.put("e_signin", account.isSignIn() ? "true" : "false");
        params.put("e_hash", eAccount.getHash());

        return new ActionImpl(action, params);
    }

    @Override
    public Request createSaveProfileRequest(final EAccount eaccount, final String profile) {
        if (eaccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        // profile is not checked, but it must be non-null for Hashtable.put.
        params.put("e_profile", profile);
        params.put("e_network", "MASTER");
        params.put("e_hash", eaccount.getHash());
        return new ActionImpl("save_profile", params);
    }

    @Override
    public Request createRalnerexIdCreate(final EAccount eAccount, final String password, final String encoding, final Translator translator, final String service) {
        if (eAccount == null) {
            throw new IllegalArgumentException("eAccount cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        // Account fields come from the SDK account: user id, gender, birth date, and
        // getPersonalMessage for e_email. e_terms is always "true" and e_newsletter follows
        // isHidden().
        params.put("e_user", eAccount.getUserId());
        params.put("e_password", password);
        params.put("e_encoding", encoding);
        params.put("e_network", "MASTER");
        params.put("e_email", eAccount.getPersonalMessage());
        params.put("e_gender", String.valueOf(eAccount.getGender()));
        params.put("e_dob", eAccount.getBirthDate());
        params.put("e_terms", "true");
        params.put("e_service", service);
        params.put("e_newsletter", eAccount.isHidden() ? "true" : "false");
        // Unlike login and add-account, no version is demanded here. A null translator simply
        // omits the client keys.
        putClientInfo(params, translator);
        return new ActionImpl("ea_create", params);
    }

    @Override
    public Request createOAuthRequest(final IMAccount.IMType imType, final boolean addFacebookPermissions) {
        if (imType == null) {
            throw new IllegalArgumentException("imType cannot be null.");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        // Only the enum constant's declared name is sent, exactly as declared, with no
        // upper-casing or network lookup.
        params.put("e_network", imType.name());

        return new ActionImpl("get_oauth_params", params);
    }

    @Override
    public Request createRemoveAccountRequest(final IMAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        // Identifies the IM login to remove by user and upper-cased service name under "MASTER".
        // No account hash is sent.
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        params.put("e_user", account.getUser());
        params.put("e_service", account.getNetworkName().toUpperCase());
        return new ActionImpl("ea_remove_login", params);
    }

    @Override
    public Request createLoginRequest(final IMAccount account, final OnlineStatus status, final Translator translator) {
        // Same precondition as createAddAccountRequest: the translator must supply a version so
        // that putClientInfo adds e_version.
        if (translator == null || translator.translate("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }

        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        if (status == null) {
            throw new IllegalArgumentException("status cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_status", status.getCode());
        params.put("e_user", account.getUser());
        // The IM network goes in e_service while e_network is "MASTER", so the login is routed
        // through the SDK account.
        params.put("e_service", account.getNetworkName().toUpperCase());
        params.put("e_network", "MASTER");
        putClientInfo(params, translator);
        return new ActionImpl("ea_login_network", params);
    }

    @Override
    public Request addContactRequest(final IMAccount account, final String user, final String group) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        // Only null is rejected for user; an empty string passes through.
        if (user == null) {
            throw new IllegalArgumentException("e_user cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", user);
        // The group is optional and is left out when null.
        if (group != null) {
            params.put("e_group", group);
        }
        params.put("e_hash", account.getHash());
        params.put("e_network", account.getNetworkName().toUpperCase());
        return new ActionImpl("add_contact", params);
    }

    @Override
    public Request contactRequest(final IMAccount account, final String user, final boolean allow) {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", user);
        // e_add and e_block are always opposites: allow true gives add "true" and block "false",
        // and allow false gives the reverse.
        params.put("e_add", allow ? "true" : "false");
        params.put("e_block", allow ? "false" : "true");
        // The network comes from the account type's enum name, not from getNetworkName() as in the
        // other contact requests. With no null checks, account and user must be non-null.
        params.put("e_network", account.getType().name());
        params.put("e_hash", account.getHash());
        return new ActionImpl("accept_contact", params);
    }

    @Override
    public Request removeRequest(final com.ralnerex.sdk.domain.contact.Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        // The contact is identified by its name together with its owning account's network and
        // hash.
        params.put("e_user", contact.getName());
        params.put("e_network", contact.getAccount().getNetworkName().toUpperCase());
        params.put("e_hash", contact.getAccount().getHash());
        return new ActionImpl("delete_contact", params, true);
    }

    @Override
    public Request newSendMessageRequest(final Contact contact, final String text) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        if (text == null) {
            throw new IllegalArgumentException("text cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", contact.getName());
        params.put("e_message", text);
        // The network name is sent as returned, without the upper-casing used by the remove, block
        // and typing requests.
        params.put("e_network", contact.getAccount().getNetworkName());
        params.put("e_hash", contact.getAccount().getHash());
        return new ActionImpl("send_message", params, true);
    }

    @Override
    public Request newBatchReadRequest(final Contact contact, final String messageId, final boolean asMessage) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        if (messageId == null) {
            throw new IllegalArgumentException("messageId cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_hash", contact.getAccount().getHash());
        params.put("e_network", contact.getAccount().getNetworkName());
        params.put("e_user", contact.getName());
        // asMessage picks the key: true puts the id under e_msgids and false under e_msgid. The
        // value is sent unchanged in both cases.
        if (asMessage) {
            params.put("e_msgids", messageId);
        } else {
            params.put("e_msgid", messageId);
        }

        return new ActionImpl("read_message", params, true);
    }

    @Override
    public Request typingRequest(final com.ralnerex.sdk.domain.contact.Contact contact, final boolean typing) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", contact.getName());
        params.put("e_network", contact.getAccount().getNetworkName().toUpperCase());
        params.put("e_hash", contact.getAccount().getHash());
        // e_mode is added only when the account reports supportsBuddyIcons(). Otherwise the
        // request carries no on/off state at all.
        if (contact.getAccount().supportsBuddyIcons()) {
            params.put("e_mode", typing ? "on" : "off");
        }
        return new ActionImpl("typing", params, false);
    }

    @Override
    public Request createPushParamsRequest(final String pushType) {
        if (pushType == null) {
            throw new IllegalArgumentException("pushType cannot be null.");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        // This is the only parameter. pushType must be non-null, and that is checked above.
        params.put("e_pushtype", pushType);

        return new ActionImpl("get_push_params", params, false);
    }

    @Override
    public Request createPushRequest(final String pushType, final int pushTimeout, final String autoAwayMessage, final Integer autoAwayInterval, final boolean installNotificationEnabled) {

        final Hashtable<String, String> params = new Hashtable<String, String>();

        // pushType, autoAwayMessage and autoAwayInterval are optional and are left out when null.
        // autoAwayInterval is an Integer, so null can mean unset.
        if (pushType != null) {
            params.put("e_pushtype", pushType);
        }

        // The timeout is always sent, e.g. 300 becomes "300".
        params.put("e_pushtimeout", Integer.toString(pushTimeout));

        if (autoAwayMessage != null) {
            params.put("e_autoaway_msg", autoAwayMessage);
        }

        if (autoAwayInterval != null) {
            params.put("e_autoaway_interval", autoAwayInterval.toString());
        }

        return new ActionImpl("push_settings", params, false);
    }

    @Override
    public Request createNetworksRequest(final String version, final String build, final String deviceName) {
        if (version == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        params.put("e_version", version);
        // build and deviceName are not checked but must be non-null for Hashtable.put.
        params.put("e_build", build);
        params.put("e_device", deviceName);

        return new ActionImpl("network_support", params);
    }

    @Override
    public Request createSignInRequest(final String user, final String password, final String version, final String encoding, final String deviceToken, final String service, final String deviceLanguage, final Translator translator) {
        if (user == null) {
            throw new IllegalArgumentException("e_user cannot be null");
        }

        if (password == null) {
            throw new IllegalArgumentException("e_password cannot be null");
        }

        // A null version is allowed only when the translator supplies one, so that e_version still
        // ends up in params.
        if (version == null) {
            if (translator == null || translator.translate("ralnerex.client.version") == null) {
                throw new IllegalArgumentException("e_version cannot be null");
            }
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        params.put("e_user", user);
        params.put("e_password", password);

        if (version != null) {
            params.put("e_version", version);
        }

        if (encoding != null) {
            params.put("e_encoding", encoding);
        }

        if (service != null) {
            params.put("e_service", service);
        }

        // This runs after the explicit version is put, so a translated version overwrites it. For
        // example, version "1.0" with a translator returning "1.1" sends "1.1".
        putClientInfo(params, translator);

        return new ActionImpl("ea_login", params);
    }

    @Override
    public Request createDisplayPictureRequest(final byte[] buddyIconData) {
        if (buddyIconData == null) {
            throw new IllegalArgumentException("data cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        // The raw icon bytes are Base64-encoded and turned into a String so they fit the
        // string-only parameter map.
        final String data = new String(Base64.encode(buddyIconData));
        params.put("e_data", data);
        return new ActionImpl("set_picture", params, false);
    }

    @Override
    public Attributes update() {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "MASTER");
        // Fetches the SDK account profile with only e_network "MASTER" and no account hash.
        return new ActionImpl("ea_get_profile", params);
    }

    @Override
    public Request createIMLogoutRequest(final IMAccount account) {
        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        // An empty hash is rejected as well as a null one, because the hash is what picks which IM
        // session to end.
        if (account.getHash() == null || account.getHash().equals("")) {
            throw new IllegalArgumentException("account hash not set");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_hash", account.getHash());
        params.put("e_network", account.getNetworkName().toUpperCase());
        return new ActionImpl("logout", params);
    }

    @Override
    public Attributes update(final IMAccount account, final OnlineStatus status, final Translator translator) {
        // Logs in one IM account directly, so the same translator version precondition applies as
        // for createLoginRequest.
        if (translator == null || translator.translate("ralnerex.client.version") == null) {
            throw new IllegalArgumentException("e_version cannot be null");
        }

        if (account == null) {
            throw new IllegalArgumentException("account cannot be null");
        }

        if (status == null) {
            throw new IllegalArgumentException("status cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_status", status.getCode());
        params.put("e_user", account.getUser());
        // The stored password is sent with encoding fixed to "plaintext". It must be non-null for
        // Hashtable.
        params.put("e_password", account.getPassword());
        params.put("e_encoding", "plaintext");
        // Unlike the "ea_" login requests, e_network here is the IM network itself rather than
        // "MASTER".
        params.put("e_network", account.getNetworkName().toUpperCase());
        putClientInfo(params, translator);
        return new ActionImpl("login", params);
    }

    @Override
    public Request unblockRequest(final com.ralnerex.sdk.domain.contact.Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", contact.getName());
        params.put("e_network", contact.getAccount().getNetworkName().toUpperCase());
        // Uses the same contact identity as blockRequest, and the action name alone tells the two
        // apart.
        params.put("e_hash", contact.getAccount().getHash());
        return new ActionImpl("unblock_contact", params, false);
    }

    @Override
    public Attributes update(final String time, final String timeout, final String messageIds) {
        final Hashtable<String, String> params = new Hashtable<String, String>();

        // time and timeout are optional and are omitted when null.
        if (time != null) {
            params.put("e_time", time);
        }

        if (timeout != null) {
            params.put("e_timeout", timeout);
        }

        // The format key is always present with value "EMF", whatever else is set.
        params.put("e_format", "EMF");

        return new ActionImpl("poll", params, true);
    }

    /**
     * Takes no arguments. It always asks the "SECURITY" network for an "rsa1024" key.
     */
    @Override
    public Request createKeyRequest() {
        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_network", "SECURITY");
        params.put("e_keytype", "rsa1024");
        return new ActionImpl("keygen", params, true);
    }

    @Override
    public Request blockRequest(final com.ralnerex.sdk.domain.contact.Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", contact.getName());
        params.put("e_network", contact.getAccount().getNetworkName().toUpperCase());
        params.put("e_hash", contact.getAccount().getHash());
        return new ActionImpl("block_contact", params, false);
    }

    /**
     * Returns a MigrateRequest instead of an ActionImpl, and no parameters from this factory are
     * passed to it.
     */
    @Override
    public Request createMigrateRequest() {
        return new MigrateRequest();
    }

    /**
     * Although named a details request, it sends the "request_picture" action for the contact's
     * name, network and hash.
     */
    @Override
    public Request detailsRequest(final com.ralnerex.sdk.domain.contact.Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", contact.getName());
        params.put("e_network", contact.getAccount().getNetworkName().toUpperCase());
        params.put("e_hash", contact.getAccount().getHash());
        return new ActionImpl("request_picture", params);
    }

    /**
     * Built from the action name alone, with no parameter map.
     */
    @Override
    public Request createHibernateRequest() {
        return new ActionImpl("hibernate");
    }

    @Override
    public Request buzzRequest(final com.ralnerex.sdk.domain.contact.Contact contact) {
        if (contact == null) {
            throw new IllegalArgumentException("contact cannot be null");
        }

        final Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("e_user", contact.getName());
        // The network is upper-cased, as in the other contact actions except send and read, which
        // send it unchanged.
        params.put("e_network", contact.getAccount().getNetworkName().toUpperCase());
        params.put("e_hash", contact.getAccount().getHash());
        return new ActionImpl("buzz", params, true);
    }
}
