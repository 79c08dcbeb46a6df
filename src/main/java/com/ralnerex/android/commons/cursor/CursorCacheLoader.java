/*
 * Loader that asks the owning CursorCache for a fresh cursor on a background thread and reloads
 * when the owner's notification URI reports a change.
 */
package com.ralnerex.android.commons.cursor;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

final class CursorCacheLoader extends CursorLoader {

    private final Loader<Cursor>.ForceLoadContentObserver observer;

    final CursorCache owner;

    CursorCacheLoader(final CursorCache ownerr, final Context context) {
        super(context);

        observer = new ForceLoadContentObserver();

        owner = ownerr;
    }

    @Override
    public final Cursor loadInBackground() {

        final Cursor dir = owner.createCursor();

        if (dir != null) {
            // Forces the query to run and fill the cursor window here rather than on the UI
            // thread.
            dir.getCount();
            dir.setNotificationUri(owner.getActivity().getContentResolver(), owner.getNotificationUri());
            dir.registerContentObserver(observer);
        }
        return dir;

    }
}
