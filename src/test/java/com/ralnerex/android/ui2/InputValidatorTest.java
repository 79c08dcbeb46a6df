/*
 * Exercises InputValidator under Robolectric with the application context, asserting each
 * Validation's validity and comparing its error text with the string resource that same context
 * resolves, so the test follows whatever the resource holds.
 */
package com.ralnerex.android.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralnerex.android.R;
import com.ralnerex.util.Validator.Validation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sign-up and add-account forms refuse what these rules refuse, with the rule's own text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final InputValidator validator = new InputValidator(context);

    @Test
    public void blankFieldIsRefused() {
        // Only spaces, not an empty string, so a check that looked at length alone would let this
        // through and fail the test.
        final Validation result = validator.validateNotBlank("   ");
        assertFalse(result.isValid());
        assertEquals(context.getString(R.string.error_field_empty), result.getError());
    }

    @Test
    public void passwordWithSpaceOrTooShortIsRefused() {
        // The space case checks validity only; the error text is asserted for the three-letter
        // case, and seven characters with a digit must pass.
        assertFalse(validator.validatePassword("pass word").isValid());
        final Validation result = validator.validatePassword("abc");
        assertFalse(result.isValid());
        assertEquals(context.getString(R.string.error_invalid_password), result.getError());
        assertTrue(validator.validatePassword("secret1").isValid());
    }
}
