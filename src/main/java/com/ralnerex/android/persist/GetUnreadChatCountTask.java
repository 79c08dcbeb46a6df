package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

/**
 * Counts chats through UNREAD_CHAT_COUNT_QUERY for the current account.
 */
final class GetUnreadChatCountTask extends BaseDatabaseTask {
    final ChatStore store;

    GetUnreadChatCountTask(final ChatStore chatStore) {
        this.store = chatStore;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        final Integer result;
        // With no current account it returns 0 without querying.
        if (store.currentAccountId() != null) {
            final int count;
            final String[] whereClauseArgs = {store.currentAccountId().getUserId()};
            count = ChatStore.queryCount(database, ChatStore.UNREAD_CHAT_COUNT_QUERY, whereClauseArgs);
            result = count;
        } else {
            result = 0;
        }
        return result;
    }
}
