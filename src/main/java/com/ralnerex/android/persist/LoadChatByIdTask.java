/*
 * Returns whatever queryChatById gives for one chat id. It keeps the empty onComplete, so loading
 * a chat notifies no one.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

final class LoadChatByIdTask extends BaseDatabaseTask {
    final long chatId;
    final ChatStore store;

    LoadChatByIdTask(final ChatStore chatStore, final long chatId) {
        this.store = chatStore;
        this.chatId = chatId;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        return store.queryChatById(chatId, database);
    }
}
