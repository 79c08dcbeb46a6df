package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

/**
 * Returns the count from UNREAD_MESSAGE_COUNT_QUERY for the current account's user id.
 */
final class GetUnreadMessageCountTask extends BaseDatabaseTask {
    final ChatStore store;

    GetUnreadMessageCountTask(final ChatStore chatStore) {
        this.store = chatStore;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        final String[] whereClauseArgs = {store.currentAccountId().getUserId()};
        return ChatStore.queryCount(database, ChatStore.UNREAD_MESSAGE_COUNT_QUERY, whereClauseArgs);
    }
}
