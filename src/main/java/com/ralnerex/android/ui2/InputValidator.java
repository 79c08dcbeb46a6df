/*
 * Checks user input against per-field rules and returns a Validation. Success gives the shared
 * default instance; failure gives a failed one carrying a localized message from the context.
 */
package com.ralnerex.android.ui2;

import com.ralnerex.android.R;
import android.content.Context;

import com.ralnerex.sdk.domain.account.im.IMAccount.IMType;
import com.ralnerex.util.Validator.Validation;

import java.util.regex.Pattern;

public final class InputValidator {

    private final Context context;

    public InputValidator(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.context = context;
    }

    public final Validation validateForType(IMType imType, String username) {
        final Validation result;
        // imType must be non-null, since the switch dereferences it.
        switch (imType) {
            case GTALK:
            case MSN:
            case FACEBOOK:
            case FBCONNECT:
                // These four types need an address-shaped username of at least 5 characters; all
                // other types only need non-blank text.
                if (username != null && username.length() >= 5) {
                    // The pattern is a local part, '@', dot-separated labels, then a two-letter or
                    // listed top-level domain; Pattern.matches must match the whole string.
                    final String emailExpr = "[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+(?:[a-zA-Z]{2}|com|org|net|gov|mil|biz|edu|info|mobi|name|aero|jobs|museum)";
                    final boolean match = Pattern.matches(emailExpr, username);
                    result = match ? Validation.getDefaultInstance() : new Validation(
                            false, context.getString(R.string.error_invalid_email));
                } else {
                    result = new Validation(false, context.getString(R.string.error_invalid_email));
                }
                break;
            default:
                result = validateNotBlank(username);
        }
        return result;
    }

    public final Validation validateUsername(String username) {
        final Validation result;
        // Length 5 to 20 is checked first with its own message; null skips this check and fails
        // the pattern with the id message.
        if (username != null && (username.length() < 5 || username.length() > 20)) {
            result = new Validation(false, context.getString(R.string.error_invalid_ebuddyid));
        } else {
            // First and last characters must be alphanumeric, and middle ones may also be '_', '.'
            // or '-': "ab_cd" passes, "_abcd" fails.
            final boolean match = username != null && Pattern.matches("^[a-zA-Z0-9]([a-zA-Z0-9_.\\-])+[a-zA-Z0-9]$", username);
            result = match ? Validation.getDefaultInstance() : new Validation(
                    false, context.getString(R.string.error_invalid_id));
        }
        return result;
    }

    public final Validation validatePassword(String password) {
        Validation result = null;
        // Length must be 6 to 16, and only the space character is refused, so tabs pass.
        final boolean valid = password != null
                && password.length() >= 6
                && password.length() <= 16
                && !password.contains(" "); // cannot contain spaces
        if (!valid) {
            result = new Validation(false, context.getString(R.string.error_invalid_password));
        } else {
            result = Validation.getDefaultInstance();
        }
        return result;
    }

    public final Validation validateNotBlank(String text) {
        Validation result;
        // Trimming makes whitespace-only text such as "   " count as blank.
        final boolean valid = text != null && text.trim().length() != 0;
        if (valid) {
            result = Validation.getDefaultInstance();
        } else {
            result = new Validation(false,
                    context.getString(R.string.error_field_empty));
        }
        return result;
    }
}
