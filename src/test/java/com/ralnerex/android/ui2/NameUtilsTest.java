package com.ralnerex.android.ui2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Quick search compares names through normalize, which contacts without a status message reach
 * with null.
 */
public class NameUtilsTest {

    @Test
    public void normalizeAcceptsNullAndDropsAccents() {
        assertEquals("", NameUtils.normalize(null));
        assertEquals("Zoe Muller", NameUtils.normalize("Zo\u00eb M\u00fcller"));
    }
}
