/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.internal.Utility). A plain stand-in
 * written from the app's calls (FacebookConnectActivity); not the vendor's code.
 */
package com.facebook.internal;

import java.util.Collection;

/**
 * Small helpers.
 */
public final class Utility {

    private Utility() {
    }

    /**
     * @param subset   the elements looked for; null counts as empty
     * @param superset the elements looked in; null counts as empty
     * @return whether every element of {@code subset} is in {@code superset}
     */
    public static <T> boolean isSubset(final Collection<T> subset, final Collection<T> superset) {
        if (subset == null || subset.isEmpty()) {
            return true;
        }
        return superset != null && superset.containsAll(subset);
    }
}
