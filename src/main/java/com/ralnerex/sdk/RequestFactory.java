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

    Request createTargetingRequest(Gender gender, int status);
    
    Request createSurveyRequest(Account account, Translator translator);

    Request createSetOnlineStatusRequest(Account account, OnlineStatus onlineStatus, String message);

    Request createScreennameSet(Account account, String id);

    Request createIMAccountEdit(EAccount account, IMAccount subscription, String service, String protocol, String protocolVersion, String language, boolean loadRoster);

    Request createAddAccountRequest(EAccount account, IMAccount subscription, String protocolVersion, String loadRoster, Translator translator);

    Request createSaveProfileRequest(EAccount account, String id);

    Request createRalnerexIdCreate(EAccount account, String timeSpan, String filter, Translator translator, String tsLastRequest);

    Request createRemoveAccountRequest(IMAccount subscription);

    Request createLoginRequest(IMAccount account, OnlineStatus onlineStatus, Translator translator);

    Request addContactRequest(IMAccount account, String timeSpan, String filter);

    Request contactRequest(IMAccount account, String text, boolean enabled);

    Request createOAuthRequest(IMType type, boolean boolHandshake);

    Request removeRequest(Contact contact);

    Request newSendMessageRequest(Contact contact, String account);

    Request newBatchReadRequest(Contact contact, String id, boolean accepted);

    Request visibilityRequest(Contact contact, boolean accepted);

    Request createPushParamsRequest(String token);

    Request createPushRequest(String userId, int status, String userAgent, Integer notificationReceiver, boolean checksum);

    Request createNetworksRequest(String text, String language, String translated);

    Request createSignInRequest(String fileSize, String fileName, String timestamp, String temDir, String s, String syncId, String userId, Translator translator);

    Request createDisplayPictureRequest(byte[] xml);

    Attributes update();

    Request createIMLogoutRequest(IMAccount subscription);

    Attributes update(IMAccount account, OnlineStatus onlineStatus, Translator translator);

    Request unblockRequest(Contact contact);

    Attributes update(String text, String language, String contact);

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
        return createLoginRequest(account, onlineStatus, translator);
    }

}
