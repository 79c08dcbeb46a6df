package com.ralnerex.sdk.android.control;

import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.domain.account.Account;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.IMAccountFactory;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;

import java.util.List;

/**
 * Controller for the account.
 */
public interface AccountController {
    /**
     * Returns the account factory to store IM accounts.
     *
     * @return account factory to store IM accounts.
     */
    IMAccountFactory getAccountStore();

    /**
     * Returns the current ralneRex account related information.
     *
     * @return the current ralneRex account related information.
     */
    EAccount getCurrentAccountInfo();

    /**
     * Returns a single IM account object with the provided name if one is configured by the current user.
     *
     * @param accountName name of the account to return.
     * @param network the IM network of the account.
     * @return single configured account with the given name or {@code null} if no such account is configured for the user.
     */
    IMAccount getAccountByName(final String accountName, final String network);

    /**
     * Returns a single IM account object with the provided type if one is configured by the current user.
     *
     * @param imType the IM network of the account.
     * @param account name of the account to return.
     * @return single configured account with the given name or {@code null} if no such account is configured for the user.
     */
    IMAccount getAccountByType(final IMAccount.IMType imType, final String account);

    /**
     * Returns all the configured IM accounts by the current user.
     *
     * @return IM accounts registered by the user.
     */
    List<IMAccount> getAccounts();

    /**
     * Adds a new IM account to the list of configured IM accounts by the current user.
     *
     * @param userName name of the account to add.
     * @param password password for the account to add.
     * @param saveCredentials flag if credentials of the new account should be stored.
     * @return added account.
     * @throws com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException if an IM account cannot be added for the user name.
     */
    IMAccount addAccount(String userName, String password, boolean saveCredentials) throws UnsupportedNetworkException;

    /**
     * Adds another account of the given type to the user's accounts.
     *
     * @param userName user name of the account to be added.
     * @param password credentials of the account to be added.
     * @param imType type of the IM network to add the account for.
     */
    void createAccountOfType(String userName, String password, IMAccount.IMType imType);

    /**
     * Removes the provided account.
     *
     * @param account account to be removed.
     */
    void removeAccount(IMAccount account);

    /**
     * Sets the user's screen name (display name) on the IM networks.
     *
     * @param userName screen name to be used.
     */
    void setScreenName(String userName);

    /**
     * Stops all connected accounts and disconnects the current user.
     */
    void disconnect();

    /**
     * Signs out the current user from the ralneRex service.
     */
    void logout();

    /**
     * Sets the current user status for all IM accounts.
     */
    void setStatus(OnlineStatus status, String status_message);

    /**
     * Changes status of the given IM account.
     */
    void changeAccountStatus(IMAccount account, OnlineStatus status);

    /**
     * Sets status of the IM account.
     *
     * @param account account to set status for.
     * @param status status to set to the account.
     */
    void setAccountStatus(IMAccount account, OnlineStatus status);

    /**
     * Updates the provided account with new credentials.
     *
     * @param account account to be updated.
     * @param newPassword new password for the account.
     * @param rememberCredentials flag if credentials of the account should be remembered.
     */
    void updateAccount(IMAccount account, String newPassword, boolean rememberCredentials);

    /**
     * Connects the provided IM account.
     *
     * @param account account to be connected.
     */
    void connectAccount(IMAccount account);

    /**
     * Signs the given account out.
     */
    void logoutAccount(Account account);

    /**
     * Sets the display picture to the account.
     */
    void setDisplayPicture(byte[] image);

    /**
     * Pairs with removeAccountListener. A registered AccountListener receives AccountEvent
     * instances through onAccountEvent.
     */
    void addAccountListener(AccountListener eventListener);

    void removeAccountListener(AccountListener eventListener);

    /**
     * Creates a new ralneRex ID (master account) from the given account.
     */
    void createEAccount(EAccount eAccount);

    /**
     * Makes the given ralneRex account the current one.
     */
    void setCurrentAccount(EAccount eAccount);

    /**
     * Signs in with the given ralneRex account.
     */
    void signInEAccount(EAccount eAccount);

    /**
     * The user name is passed apart from the EAccount, so it need not be the account's own name.
     */
    void sendAccountMessage(EAccount eAccount, String username);

    /**
     * Public, so any holder of this controller can publish an AccountEvent, not only the
     * implementation.
     */
    void fireAccountEvent(AccountEvent accountEvent);

    /**
     * Takes no arguments, so it applies to every registered listener at once rather than to one.
     */
    void clearListeners();

    /**
     * Returns the current user name or {@code null} if the user is not signed in.
     *
     * @return current user name.
     */
    String getUsername();
}
