/*
 * Checks user-entered form values and reports each outcome as a Validation. Passing checks return
 * one shared instance whose error is null, and failures carry a localized message looked up
 * through the Context given at construction. validateIMID picks either the email check or the
 * non-empty check from the IM type. The methods keep no state beyond the Context, so they can be
 * called in any order.
 */
package com.ralnerex.util;

import android.content.Context;

import com.ralnerex.android.R;
import com.ralnerex.sdk.domain.account.im.IMAccount;

import java.util.regex.Pattern;

public class Validator {

    private final Context context;

    public Validator(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.context = context;
    }

    public Validation validateRalnerexID(String ralnerexID) {
        // The pattern needs an alphanumeric first and last character with at least one letter,
        // digit, underscore, dot or hyphen between them, so "ab_c1" passes and "_abcd" fails.
        String EBUDDYID_PATTERN = "^[a-zA-Z0-9]([a-zA-Z0-9_.\\-])+[a-zA-Z0-9]$";
        // A null ID skips the length check and is reported as an invalid ID
        boolean isLengthValid = ralnerexID == null || (ralnerexID.length() >= 5 && ralnerexID.length() <= 20);
        if (!isLengthValid) {
            return new Validation(false, context.getString(R.string.error_invalid_ebuddyid));
        }
        boolean isValid = ralnerexID != null && Pattern.matches(EBUDDYID_PATTERN, ralnerexID);

        return isValid ? Validation.getDefaultInstance()
                : new Validation(false, context.getString(R.string.error_invalid_id));
    }

    public Validation validatePassword(String pwd) {
        // Bounds are inclusive, from 6 to 16 characters with no space anywhere, so a 5-character
        // value fails.
        boolean isValid = pwd != null && pwd.length() >= 6 && pwd.length() <= 16 && !pwd.contains(" ");
        return isValid ? Validation.getDefaultInstance() : new Validation(false,
                context.getString(R.string.error_invalid_password));
    }

    public Validation validatePassword(String pwd, String confirmationPwd) {
        // pwd must be non-null, while a null confirmation simply fails the match.
        boolean isValid = pwd.equals(confirmationPwd);
        return isValid ? Validation.getDefaultInstance() : new Validation(false,
                context.getString(R.string.error_invalid_password_not_match));
    }

    public Validation validateAge(String age) {
        Integer valueInt;
        boolean isValid = true;
        try {
            // Non-numeric or null input throws NumberFormatException and is reported as invalid.
            valueInt = new Integer(age);
            // Only 1 to 99 inclusive pass, so "0" and "100" both fail.
            isValid = valueInt <= 0 || valueInt > 99 ? false : true;
        } catch (NumberFormatException e) {
            isValid = false;
        }

        return isValid ? Validation.getDefaultInstance() : new Validation(false,
                context.getString(R.string.error_invalid_age));
    }

    private static final String AT_CHAR_REGEX = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+";
    private static final String DOT_AT_CHAR_REGEX = "(?:\\." + AT_CHAR_REGEX + ")*";
    private static final String DOMAIN_PART_REGEX = "(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+";
    private static final String KNOWN_DOMAIN_REGEX = "(?:[a-zA-Z]{2}|com|org|net|gov|mil|biz|edu|info|mobi|name|aero|jobs|museum)";
    /**
     * The local part is runs of allowed characters joined by single dots. After "@" come one or
     * more domain labels, each followed by a dot, then a final label of exactly two letters or one
     * of the listed names.
     */
    private static final String EMAIL_PATTERN_REGEX = AT_CHAR_REGEX + DOT_AT_CHAR_REGEX + "@" + DOMAIN_PART_REGEX + KNOWN_DOMAIN_REGEX;

    public Validation validateEmail(String email) {
        // Pattern.matches must cover the whole string, so any trailing text makes the address
        // fail.
        boolean isValid = email != null && email.length() >= 5 && Pattern.matches(EMAIL_PATTERN_REGEX, email);
        return isValid ? Validation.getDefaultInstance() : new Validation(false,
                context.getString(R.string.error_invalid_email));
    }

    public Validation validateIMID(IMAccount.IMType imType, String imID) {
        // imType must be non-null, because switching on a null enum throws NullPointerException.
        switch (imType) {
        case MSN:
        case GTALK:
        case FACEBOOK:
        case FBCONNECT:
            return validateEmail(imID);

        default:
            return validateNotEmpty(imID);
        }
    }

    public Validation validateNotEmpty(String value) {
        // Whitespace-only values count as empty.
        boolean isValid = value != null && value.trim().length() != 0;
        return isValid ? Validation.getDefaultInstance() : new Validation(false,
                context.getString(R.string.error_field_empty));
    }

    public static class Validation {

        private final boolean valid;
        private final String error;

        /**
         * Every passing check returns this one object, and its error is null.
         */
        private static Validation validInstance = new Validation(true, null);

        public static Validation getDefaultInstance() {
            return validInstance;
        }

        /**
         * For a failure, error holds the localized message for the user.
         */
        public Validation(boolean valid, String error) {
            this.valid = valid;
            this.error = error;
        }

        public boolean isValid() {
            return valid;
        }

        public String getError() {
            return error;
        }
    }
}
