package com.ralnerex.sdk;

import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Builds request attribute sets. Overloads differ only by parameter types, so a bare null argument
 * can match several of them and needs a cast.
 */
public interface RequestFactory {

    Attributes create();

    Attributes create(Gender gender, int status);
    
    Attributes create(Account account, Translator translator);

    Attributes create(Account account, OnlineStatus onlineStatus, String message);

    Attributes create(Account account, String id);

    Attributes create(EAccount account, IMAccount subscription, String service, String protocol, String protocolVersion, String language, boolean loadRoster);

    Attributes create(EAccount account, IMAccount subscription, String protocolVersion, String loadRoster, Translator translator);

    Attributes create(EAccount account, String id);

    Attributes create(EAccount account, String timeSpan, String filter, Translator translator, String tsLastRequest);

    Attributes create(IMAccount subscription);

    Attributes create(IMAccount account, OnlineStatus onlineStatus, Translator translator);

    Attributes create(IMAccount account, String timeSpan, String filter);

    Attributes create(IMAccount account, String text, boolean enabled);

    Attributes create(IMType type, boolean boolHandshake);

    Attributes create(Contact contact);

    Attributes create(Contact contact, String account);

    Attributes create(Contact contact, String id, boolean accepted);

    Attributes create(Contact contact, boolean accepted);

    /**
     * create(String) and create(byte[]) each take one reference, so create(null) does not compile.
     */
    Attributes create(String token);

    Attributes create(String userId, int status, String userAgent, Integer notificationReceiver, boolean checksum);

    Attributes create(String text, String language, String translated);

    Attributes create(String fileSize, String fileName, String timestamp, String temDir, String s, String syncId, String userId, Translator translator);

    Attributes create(byte[] xml);

    Attributes update();

    Attributes update(IMAccount subscription);

    Attributes update(IMAccount account, OnlineStatus onlineStatus, Translator translator);

    Attributes update(Contact contact);

    Attributes update(String text, String language, String contact);

    Attributes delete();

    Attributes delete(Contact contact);

    Attributes fetch();

    Attributes fetch(Contact contact);

    Attributes cancel();

    Attributes cancel(Contact contact);

}
