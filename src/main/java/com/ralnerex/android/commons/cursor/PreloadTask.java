/*
 * Runs on the cache's executor, loading one cursor position into the cache through getOrLoad and
 * asking for an adapter refresh only when an item was produced.
 */
package com.ralnerex.android.commons.cursor;

import android.database.Cursor;

final class PreloadTask implements Runnable {

    final CursorCache owner;

    final Cursor cursor;

    final int pos;

    PreloadTask(final CursorCache ownerr, final Cursor curr, final int posn) {

        owner = ownerr;
        cursor = curr;
        pos = posn;
    }


    @Override
    public final void run() {

        final Object item = owner.getOrLoad(cursor, pos);
        if (item != null) {
            owner.notifyChanged();
        }
    }
}
