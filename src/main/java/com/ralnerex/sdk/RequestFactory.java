/*
 * Declares one factory method per request the SDK sends, covering sessions, accounts, contacts,
 * messages, push and device calls; each returns a Request except the three update overloads, which
 * return Attributes. createLoginAllRequest is the only default method and delegates to
 * createLoginRequest, so an implementation must supply every other method.
 */
package com.ralnerex.sdk;

import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Builds request attribute sets, one method per wire action. The remaining overloads differ only
 * by parameter types, so a bare null argument can match several of them and needs a cast.
 */
public interface RequestFactory {

    Request createLogoutRequest();

    Request createTargetingRequest(Gender gender, int age);
    
    Request createSurveyRequest(Account account, Translator translator);

    Request createSetOnlineStatusRequest(Account account, OnlineStatus onlineStatus, String message);

    Request createScreennameSet(Account account, String screen);

    /**
     * Four String parameters sit side by side here, so swapping password, encoding, newUser or
     * version still compiles; keep the declared order.
     */
    Request createIMAccountEdit(EAccount eAccount, IMAccount account, String password, String encoding, String newUser, String version, boolean sendLogin);

    Request createAddAccountRequest(EAccount eAccount, IMAccount account, String password, String encoding, Translator translator);

    Request createSaveProfileRequest(EAccount account, String profile);

    Request createRalnerexIdCreate(EAccount account, String password, String encoding, Translator translator, String service);

    Request createRemoveAccountRequest(IMAccount account);

    Request createLoginRequest(IMAccount account, OnlineStatus onlineStatus, Translator translator);

    Request addContactRequest(IMAccount account, String user, String group);

    Request contactRequest(IMAccount account, String user, boolean allow);

    Request createOAuthRequest(IMType type, boolean addFacebookPermissions);

    Request removeRequest(Contact contact);

    Request newSendMessageRequest(Contact contact, String text);

    Request newBatchReadRequest(Contact contact, String messageId, boolean asMessage);

    Request typingRequest(Contact contact, boolean typing);

    Request createPushParamsRequest(String pushType);

    /**
     * autoAwayInterval is a boxed Integer while pushTimeout is a plain int, so only the interval
     * can be passed as null.
     */
    Request createPushRequest(String pushType, int pushTimeout, String autoAwayMessage, Integer autoAwayInterval, boolean installNotificationEnabled);

    Request createNetworksRequest(String version, String build, String deviceName);

    /**
     * Seven String parameters precede the Translator; a swapped pair still compiles, so argument
     * order must match the declaration.
     */
    Request createSignInRequest(String user, String password, String version, String encoding, String deviceToken, String service, String deviceLanguage, Translator translator);

    Request createDisplayPictureRequest(byte[] buddyIconData);

    /**
     * The two three-argument update overloads both accept update(null, null, null), so such a call
     * needs casts to pick one.
     */
    Attributes update();

    Request createIMLogoutRequest(IMAccount account);

    Attributes update(IMAccount account, OnlineStatus onlineStatus, Translator translator);

    Request unblockRequest(Contact contact);

    Attributes update(String time, String timeout, String messageIds);

    Request createKeyRequest();

    Request blockRequest(Contact contact);

    Request createMigrateRequest();

    Request detailsRequest(Contact contact);

    Request createHibernateRequest();

    Request buzzRequest(Contact contact);

    /**
     * The same ea_login_network request as createLoginRequest; the caller adds e_login_all.
     */
    default Request createLoginAllRequest(IMAccount account, OnlineStatus onlineStatus, Translator translator) {
        // Delegating keeps both methods returning the same request unless an implementation
        // overrides this one.
        return createLoginRequest(account, onlineStatus, translator);
    }

}
