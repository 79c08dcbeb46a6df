package com.ralnerex.sdk.android.control.events;

import com.ralnerex.sdk.domain.account.Account;

import java.io.Serializable;

/**
 * Events related to account tasks like sign-in, sign-out, etc.
 */
public final class AccountEvent extends BaseEvent implements Serializable {
    /**
     * Types of {@link AccountEvent account events}.
     */
    public enum Type {
        /**
         * Most results come in OK/FAILED pairs, so a handler for one outcome usually needs the
         * other. Enum constants serialize by name, so reordering them does not change serialized
         * events.
         */
        EA_ACCOUNT_SIGNIN_OK,
        EA_ACCOUNT_SIGNIN_FAILED,

        EA_ACCOUNT_CREATED_OK,
        EA_ACCOUNT_CREATED_FAILED,

        EA_ACCOUNT_UPDATED,

        EA_PROFILE_UPDATED,

        EA_HASH_RECEIVED,

        EA_CHECK_OK,
        EA_CHECK_FAILED,

        IM_ACCOUNT_SIGNIN_OK,
        IM_ACCOUNT_SIGNIN_FAILED,

        IM_ACCOUNT_SIGNOUT_OK,
        IM_ACCOUNT_SIGNOUT_FAILED,

        IM_ACCOUNT_ADD_OK,
        IM_ACCOUNT_ADD_FAILED,

        IM_ACCOUNT_EDIT_OK,
        IM_ACCOUNT_EDIT_FAILED,

        IM_ACCOUNT_REMOVE_OK,
        IM_ACCOUNT_REMOVE_FAILED,

        IM_ACCOUNT_LOGIN_OK,
        IM_ACCOUNT_LOGIN_FAILED,

        IM_ACCOUNT_UPDATED,
        
        EA_LOGOUT_COMPLETED,

        EA_ACCOUNT_DISCONNECTED,
        IM_ACCOUNT_DISCONNECTED,

        EA_ACCOUNT_EDIT_FAILED,
        EA_ACCOUNT_EDIT_OK,

        IM_SCREENNAME_SET_OK,
        IM_SCREENNAME_SET_FAILED,

        IM_PM_SET_OK,
        IM_PM_SET_FAILED,

        EA_PROFILE_SAVED_OK,
        EA_PROFILE_SAVED_FAILED,

        IM_STATUS_SET_OK,
        IM_STATUS_SET_FAILED,

        EA_SET_DISPLAY_PICTURE_REQUESTED,
        EA_SET_DISPLAY_PICTURE_OK,
        EA_SET_DISPLAY_PICTURE_FAILED,

        EA_ACCOUNT_CHANGED,

        OAUTH_FAILED,
        OAUTH_OK,
        OAUTH_IN_PROGRESS,
        
        /**
         * A trailing comma is legal in a Java enum, so constants can be appended after this one.
         */
        USER_CREDENTIALS_EXPIRED,
    }

    /**
     * Null unless a constructor that takes an Account is used.
     */
    private Account account;
    
    /**
     * Set only by the (Type, boolean) constructor and false otherwise. It takes part in equals and
     * hashCode.
     */
    private boolean flag;

    /**
     * The type goes into BaseEvent's data slot, so getData returns this Type constant.
     */
    public AccountEvent(final Type type) {
        super(type);
    }
    
    public AccountEvent(final Type type, final boolean connectionStatus) {
        this(type);
        this.flag = connectionStatus;
    }

    /**
     * Constructs a new account event of the provided account, type and additional information.
     *
     * @param type type of the event.
     * @param account account to which an event is related.
     * @param data additional information about the event.
     */
    public AccountEvent(final Type type, final Account account, final Object data) {
        // The type fills BaseEvent's data and the extra information fills its extra, so getExtra
        // returns data.
        super(type, data);
        this.account = account;
    }

    /**
     * Constructs a new account event of the provided type and account.
     *
     * @param type type of the event.
     * @param account account to which an event is related.
     */
    public AccountEvent(final Type type, final Account account) {
        super(type);
        this.account = account;
    }

    /**
     * Constructs a new account event of the provided type and additional information.
     *
     * @param type type of the event.
     * @param data additional information about the event.
     */
    public AccountEvent(final Type type, final Object data) {
        super(type, data);
    }

    /**
     * Returns an account related to this event.
     *
     * @return account related to this event.
     */
    public final Account getAccount() {
        return account;
    }

    /**
     * Equality compares only account and flag. The type and data held in BaseEvent are not
     * compared, so events of different types with the same account and flag are equal.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The class is final, so the getClass test and an instanceof test accept the same objects.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AccountEvent that = (AccountEvent) o;

        if (flag != that.flag) {
            return false;
        }
        // Null-safe: two events with null accounts match on this field.
        if (account != null ? !account.equals(that.account) : that.account != null) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals. With a null account and flag true: 31 * 0 + 1 = 1.
        int result = account != null ? account.hashCode() : 0;
        result = 31 * result + (flag ? 1 : 0);
        return result;
    }

    /**
     * The Type constant the event was built with (BaseEvent's data).
     */
    public final Type getType() {
        return (Type) getData();
    }
}
