package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;

public interface AccountControl {

    public static final String PROFILE_SETTINGS_SPIM_BLOCK = "blockmsgunknownusr";

    /**
     * Adds a IM account to a certain EAccount
     * @param account the account to be added
     */
    void addAccountToEA(IMAccount account);

    /**
     * Checks if an EID is available
     * @param eId the eId
     */
    void checkEID(String eId);

    /**
     * Edits an account.
     *
     * @param account the account to edit (old one)
     * @param eId the new eid to be used (probably the same as the old one)
     * @param retainPP if the existent online PP should be retained
     */
    void editAccount(IMAccount account, String eId, boolean retainPP);

    /**
     * Edits an EAccount.
     *
     * @param eAccount the eaccount master account to edit
     * @param originalRetainCred the original retainCred flag
     * @param retainCred the new retain cred flag
     */
    void editMaster(EAccount eAccount, boolean newCurrentpwrdstr, boolean originalRetainCred, boolean retainCred);

    /**
     * Retrieves the current EAccount session information
     *
     * @return the current eaccount of the current session
     */
    EAccount getEAccount();

    IMAccountFactory getIMAccountFactory();

    void handleOAuth(String accessToken, String accessTokenSecret, IMAccount.IMType imType);

    /**
     * Registers (and signin) a new EAccount
     *
     * @param eAccount the eaccount to be registered (to be signed in to have a valid session)
     */
    void register(EAccount eAccount);

    void registerListener(AccountEventListener listener);

    /**
     * Removes an IM account from the EAccount
     * @param account the account to be removed
     */
    void removeAccountFromEA(IMAccount account);

    /**
     * Signs in and EAccount.
     *
     * @param eAccount the eaccount to be signed in
     */
    void signin(EAccount eAccount);

    /**
     * Signs in an IM account with an online status
     *
     * @param account the account to be signed in
     * @param myOnlineStatus the current status for such account
     */
    void signin(IMAccount account, OnlineStatus myOnlineStatus);

    /**
     * Signs out all current IM accounts.
     */
    void signout();

    /**
     * Sign out a specific Account.
     */
    void signout(Account account);
    
    void unregisterListener(AccountEventListener listener);

    void unregisterListeners();

    /**
     * Requests profile from the server
     */
    void requestProfile();

    /**
     * Saves the profile settings for the current user
     * @param eAccount the eaccount to be saved
     * @param spimsettings the spim settings
     */
    void saveProfile(EAccount eAccount, String spimsettings);

    void notifyStateChanged(AccountEvent accountEvent);

    void setEAccount(EAccount eAccount);

    /**
     * Sets the image to be used as the dp of this user.
     *
     * @param image the byte data of the image to be set
     */
    void setDisplayPicture(final byte[] image);

    void setPersonalMessage(final String customMessage);

    void setScreenName(final String screenName);

    void setStatus(final OnlineStatus onlineStatus, final String customMessage);
}
