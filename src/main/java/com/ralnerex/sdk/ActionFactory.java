package com.ralnerex.sdk;

import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Creates client actions.
 *
 */
public interface ActionFactory {
    /**
     * Creates accept contact action.
     * @param imAccount im account
     * @param contactScreenName contact screen name to accept
     * @param subscribe true if contact should be subscribed, false otherwise
     *
     * @return accept contact action
     */
    Action createAcceptContact(IMAccount imAccount, String contactScreenName, boolean subscribe);

    /**
     * Creates add account action for registered users.
     * This action assumes email user validation. It is supported only with keys starting with 'ppc-'.
     *
     * @param account associated email account data
     * @param imAccount im account
     * @param clientParams extra client data like device name
     *
     * @return add account action
     */
    Action createAddAccountEA(EAccount account, IMAccount imAccount, RalneRexClientParams clientParams);

    /**
     * Creates add account action for registered users.
     *
     * @param account associated email account data
     * @param imAccount im account
     * @param callbackParam optional client data returned in web messages after logon is successful
     * @param callbackUrl callback url where response will be posted
     * @param clientParams extra client data like device name
     *
     * @return add account action
     */
    Action createAddAccountEA(EAccount account, IMAccount imAccount, String callbackParam, String callbackUrl,
                              RalneRexClientParams clientParams);

    /**
     * Creates add contact action.
     * @param imAccount im account
     * @param contactScreenName contact screen name
     * @param inviteMessage contact invite message
     *
     * @return invite contact action
     */
    Action createAddContact(IMAccount imAccount, String contactScreenName, String inviteMessage);

    /**
     * Creates action to block contact.
     * @param contact the contact to block
     * @return block contact action
     */
    Action createBlockContact(Contact contact);

    /**
     * Creates action to check availability of e-mail address.
     * @param email e-mail address
     * @return check availability of e-mail address action
     */
    Action createCheckAvailabilityEA(String email);

    /**
     * Creates action to delete contact.
     * @param contact the contact to delete
     * @return delete contact action
     */
    Action createDeleteContact(Contact contact);

    /**
     * Creates EA login action.
     * @param emailAddress e-mail address registered with ppc
     * @param password plain text or encrypted password
     * @param clientKey client key assigned to a given partner account
     * @return ea login action
     */
    Action createEALogin(String emailAddress, String password, String clientKey);

    /**
     * Creates EA login action.
     * @param emailAddress e-mail address registered with ppc
     * @param password password
     * @param clientKey client key assigned to a given partner account
     * @param deviceId IMEI or other unique id in case device name contains info changing while connection is alive
     * @param deviceName client description more detailed than client key
     * @param operatorName partner optional operator name to use
     * @param ptnKey partner key. 'default' for revenue share users
     * @param clientParams extra client data like device name
     * @return ea login action
     */
    Action createEALogin(String emailAddress, String password, String clientKey, String deviceId, String deviceName,
                         String operatorName, String ptnKey, RalneRexClientParams clientParams);

    /**
     * Creates EA logout action.
     * @return ea logout action
     */
    Action createEALogout();

    /**
     * Creates edit ea (and im linked) account action. IM account parameters other then screen/pass are ignored
     * @param account e-mail account to edit
     * @param imAccount associated im account
     * @param currentPassword current password to use
     * @return edit e-mail account action
     */
    Action createEditAccountEA(EAccount account, IMAccount imAccount, String currentPassword);

    /**
     * Creates edit ea (and im linked) account action. IM account parameters other then screen/pass are ignored
     * @param account e-mail account to edit
     * @param imAccount associated im account
     * @param currentPassword current password to use
     * @param oldPassword old password used by im account and to be replaced by new_password param
     * @param newPassword new password to replace old password for im account
     * @return edit e-mail account action
     */
    Action createEditAccountEA(EAccount account, IMAccount imAccount, String currentPassword, String oldPassword,
                               String newPassword);

    /**
     * Creates edit ea (and im linked) account action. IM account parameters other then screen/pass are ignored
     * It should be used only with keys starting with 'ppc-'.
     * @param account e-mail account to edit
     * @param imAccount associated im account
     * @param currentPassword current password to use
     * @param oldPassword old password used by im account and to be replaced by new_password param
     * @param newPassword new password to replace old password for im account
     * @param currentEmail current e-mail address to use for new_email
     * @param sendVerification send verification e-mail
     * @return edit e-mail account action
     */
    Action createEditAccountEA(EAccount account, IMAccount imAccount, String currentPassword, String oldPassword,
                               String newPassword, String currentEmail, boolean sendVerification);

    /**
     * Creates GET banner action.
     * E-Postmarket site name:
     *  - ID-ralneRex
     *  - IT-ralneRex
     *  - US-ralneRex
     *  - UK-ralneRex
     *  - AU-ralneRex
     *  - NZ-ralneRex
     * @param adSpaceId   Ad Space ID : such as "IT-ralneRex-Web-Splash6"  "IT" is for Italian user, "IT-ralneRex" is for ralneRex site.
     * @param imeiId      IMEI is desired. In case of fax or web clients use publisher-id
     * @param langId      Language ID. Use relevant ISO 639-1 code: en, de, es, it, ja ...
     * @param countryId   Country ID. Use relevant ISO 3166-1 code: us, it, pl, sa ...
     * @param carrierId   For PC should be AT&T.
     * @param reqType     For PC type should be String.
     * @param width       Desired banner width
     * @param height      Desired banner height
     * @param context     PC Context. Write NULL if not relevant
     * @param source      URL - Referring site URL. At least the domain name should correspond to the site name. Don't forget to encode the URL
     * @return get banner action
     */
    Action createGetBanner(String adSpaceId, String imeiId, String langId, String countryId, String carrierId,
                           String reqType, String width, String height, String context, String source);

    /**
     * Creates action to get contacts.
     *
     * @param account the im account
     * @return get contacts action
     */
    Action createGetContacts(IMAccount account);

    /**
     * Creates get url params action for oauth.
     *
     * @param imType Im type
     * @param checkUrlsForFakeSpecifications If true, returned urls will be checked for the existance of browser friendly specifications for windows/winphone apps
     * @return get oauth url params action
     */
    Action createGetOAuthParams(IMAccount.IMType imType, boolean checkUrlsForFakeSpecifications);

    /**
     * Creates get url action for oauth.
     *
     * @param imType Im type
     * @param callbackParam callback param for all messages sent back to client
     * @param callbackUrl (optional) callback url where response will be posted
     * @param checkUrlsForFakeSpecifications If true, returned urls will be checked for the existance of browser friendly specifications for windows/winphone apps
     * @return get oauth url action
     */
    Action createGetOAuthURL(IMAccount.IMType imType, String callbackParam, String callbackUrl, boolean checkUrlsForFakeSpecifications);

    /**
     * Creates action to get profile.
     * @return get profile action
     */
    Action createGetProfileEA();

    /**
     * Creates get push params action.
     *
     * @param apiKey GCM key on Android and key url on hiptop
     * @return get push params action.
     */
    Action createGetPushParams(String apiKey);

    /**
     * Creates hibernate action.
     *
     * @return hibernate action
     */
    Action createHibernate();

    /**
     * Creates login action.
     * @param account account to login
     * @param status initial status to set
     * @param clientParams extra client parameters of loging stuff like device name
     * @return login action
     */
    Action createLogin(IMAccount account, OnlineStatus status, RalneRexClientParams clientParams);

    /**
     * Creates login network action.
     * @param account account to login
     * @param status initial status to set
     * @param clientParams extra client parameters of loging stuff like device name
     * @return login action
     */
    Action createLoginNetwork(IMAccount account, OnlineStatus status, RalneRexClientParams clientParams);

    /**
     * Creates logout action.
     * @param account account to logout
     * @return logout action
     */
    Action createLogout(IMAccount account);

    /**
     * Creates migrate action.
     * @return migrate action
     */
    Action createMigrate();

    /**
     * Creates network support action.
     *
     * @param ptnKey partner key
     * @param ptnLang partner language
     * @param ptnCc partner country code
     * @return network support action
     */
    Action createNetworkSupport(String ptnKey, String ptnLang, String ptnCc);

    /**
     * Creates poll action.
     *
     * @param surveyId optional id of the survey to use
     * @param name optional name of the survey to use
     * @param status optional status filter (one of [OPT_IN, OPT_OUT, IN_PROGRESS]) to limit results only to records
     *               with given status
     * @return poll action
     */
    Action createPoll(String surveyId, String name, String status);

    /**
     * Creates public key action. Can be called in the middle of session, debug handler will return new key if it
     * exists.
     *
     * @return public key action
     */
    Action createPublicKey();

    /**
     * Creates push settings action.
     *
     * @param receipt receipt id
     * @param timeout push timeout
     * @return push settings action
     */
    Action createPushSettings(String receipt, int timeout);

    /**
     * Creates push settings action.
     *
     * @param registrationId registration id to replace already sent one
     * @param timeout push timeout
     * @return push settings action
     */
    Action createPushSettings(String registrationId, int timeout, boolean superseded);

    /**
     * Creates push settings action.
     *
     * @param installationId installation id uniquely identifying an app on user device
     * @param apiToken push token
     * @param timeout optional push timeout
     * @param startupPush true if app was started by push
     * @return push settings action
     */
    Action createPushSettings(String installationId, int tokenType, String apiToken, Integer timeout, boolean
            startupPush);

    /**
     * Creates recover action to recover impossible migration.
     *
     * @param network network to recover
     * @param user user for network to recover
     * @param hash password hash for network to recover. Must be "" if not applicable.
     * @param passphrase passphrase to use. If null stored passphrase will be taken. If no passphrase is set, recovery
     *                   will fail with malformed data.
     * @param email email to use. May be null or "" if no separate email should be used. Must be taken from
     *              ThirdPartyMessage.Auth.Ean if null is passed.
     * @param timeout timeout for the exchange connection. -1 means no timeout.
     * @return recover action
     */
    Action createRecover(String network, String user, String hash, String passphrase, String email, long timeout);

    /**
     * Creates remove account action for registered users.
     *
     * @param imAccount im account to unlink
     *
     * @return remove account action
     */
    Action createRemoveAccountEA(IMAccount imAccount);

    /**
     * Creates request picture action.
     * @param contact the contact to request picture from
     * @return request picture action.
     */
    Action createRequestPicture(Contact contact);

    /**
     * Creates request survey action.
     *
     * @param imAccount account to request
     * @param clientParams client params with times to wait before and after request and a survey id
     * @return request survey action
     */
    Action createRequestSurvey(Account imAccount, RalneRexClientParams clientParams);

    /**
     * Creates save profile action.
     * @param account user account to store profile to
     * @param screenName the screen name of user account
     * @return save profile action
     */
    Action createSaveProfile(EAccount account, String screenName);

    /**
     * Creates action to send file over established conversation.
     * @param file the file to send
     * @param contact the contact to send file to
     * @return send file action
     */
    Action createSendFile(byte[] file, Contact contact);

    /**
     * Creates send message action.
     * @param contact contact to send the message to
     * @param message message
     * @return send message action
     */
    Action createSendMessage(Contact contact, String message);

    /**
     * Creates send nudge action.
     * @param contact contact to send the nudge to
     * @return send nudge action
     */
    Action createSendNudge(Contact contact);

    /**
     * Creates send typing action.
     * @param contact contact to send the typing to
     * @param isTyping typing parameter. true if typing started
     * @return send typing action
     */
    Action createSendTyping(Contact contact, boolean isTyping);

    /**
     * Creates action to set display picture. Must be called after im account is logged in (dup connection is okay)
     * otherwise it will do nothing
     * @param picture the display picture
     * @return set display picture action
     */
    Action createSetDisplayPicture(byte[] picture);

    /**
     * Creates set personal message action.
     * @param account user account to set personal message
     * @param message message
     * @return set personal message action
     */
    Action createSetPersonalMessage(Account account, String message);

    /**
     * Creates set protocol version action.
     * @param version protocol version to set
     * @return set protocol version action
     */
    Action createSetProtocol(int version);

    /**
     * Creates set screen name action for default network.
     * If langId and ctyId are not present, they are taken from account object-
     * @param account user account to set screen name
     * @param screenName the screen name to set
     * @return set screen name action
     */
    Action createSetScreenName(Account account, String screenName);

    /**
     * Creates set screen name action.
     * If langId and ctyId are not present, they are taken from account object.
     * @param account imAccount to set screen name
     * @param screenName the screen name to set
     * @param networkName the network to set
     * @return set screen name action
    */
    Action createSetScreenName(Account account, String screenName, String networkName);

    /**
     * Creates set status action.
     * @param account user account to set status
     * @param status the status to set
     * @param screenName the screen name of the account
     * @return set status action
     */
    Action createSetStatus(Account account, OnlineStatus status, String screenName);

    /**
     * Creates action to set socket timeout.
     * @param millis timeout milliseconds to set on the socket
     *
     * @return set timeout action
     */
    Action createSetTimeout(long millis);

    /**
     * Creates action to sign up client account. Specified account network and email must correspond
     *
     * @param account account to create
     * @param clientParams extra client data like device name. Can be null
     * @return signup action
     */
    Action createSignupEA(EAccount account, RalneRexClientParams clientParams);

    /**
     * Creates action to signup client account and returns login info for a supported network associated with the
     * specified email address.
     *
     * @param account account to create
     * @param callbackParam callback param for all messages sent back to client
     * @param callbackUrl (optional) callback url where response will be posted
     * @param clientParams extra client data like device name. Can be null
     * @return signup action
     */
    Action createSignupEA(EAccount account, String callbackParam, String callbackUrl, RalneRexClientParams clientParams);

    /**
     * Creates action to unblock contact.
     * @param contact the contact to unblock
     * @return unblock contact action
     */
    Action createUnblockContact(Contact contact);

    /**
     * Creates action to update email account. Do not use with keys starting with 'ppc-'.
     *
     * @param account e-mail account
     * @param show_name true if name should be shown in rendering
     * @param show_email true if email address should be shown in rendered page
     * @param show_photo true if profile photo should be shown
     *
     * @return update ea account action
     */
    Action createUpdateProfileEA(EAccount account, boolean show_name, boolean show_email, boolean show_photo);

    /**
     * Creates action to update email account. This action assumes email user validation. Not supported for keys
     * not starting with 'ppc-'.
     *
     * @param account e-mail account
     * @param first_name first name
     * @param last_name last name
     * @param show_name true if name should be shown in rendering
     * @param show_email true if email address should be shown in rendered page
     * @param show_photo true if profile photo should be shown
     *
     * @return update ea account action
     */
    Action createUpdateProfileEA(EAccount account, String first_name, String last_name, boolean show_name,
                                 boolean show_email, boolean show_photo);

    /**
     * Returns current API version.
     *
     * @return current API version
     */
    String getApiVersion();
}
