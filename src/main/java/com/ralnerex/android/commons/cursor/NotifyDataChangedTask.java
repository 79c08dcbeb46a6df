/*
 * Posted to the UI thread by CursorCache.notifyChanged so the adapter redraws its rows there.
 */
package com.ralnerex.android.commons.cursor;

final class NotifyDataChangedTask implements Runnable {

    final CursorCache owner;


    NotifyDataChangedTask(final CursorCache ownerr) {
        owner = ownerr;
    }

    @Override
    public final void run() {

        owner.getAdapter().notifyDataSetChanged();
    }
}
