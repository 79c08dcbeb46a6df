package com.ralnerex.android.commons.cache;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator that sorts on the last modified time of a file, in descending order.
 */
final class NewestFirstComparator implements Comparator {

    final FileCache cache;

    NewestFirstComparator(final FileCache cache) {
        this.cache = cache;
    }

    /**
     * Sorts by modification time, newest first. Only the sign of the long difference is returned,
     * so no int cast is needed. For example, f1 at 2000 and f2 at 1000 give -1000, which puts f1
     * first.
     */
    public final int compare(final Object o1, final Object o2) {
        final File f1 = (File) o1;
        final File f2 = (File) o2;
        final long offset = f2.lastModified() - f1.lastModified();
        if (offset < 0) {
            return -1;
        } else if (offset > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
