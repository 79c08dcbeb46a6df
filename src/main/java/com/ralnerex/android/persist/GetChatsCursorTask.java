/*
 * Runs the stored chat-list query for one account and returns the cursor open, leaving it to the
 * receiver to close.
 */
package com.ralnerex.android.persist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.account.EAccount;

final class GetChatsCursorTask extends BaseDatabaseTask {
    final EAccount account;
    final ChatStore store;

    GetChatsCursorTask(final ChatStore chatStore, final EAccount eAccount) {
        this.store = chatStore;
        this.account = eAccount;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        final Cursor cursor;
        final String query = ChatStore.SELECT_CHATS_QUERY;

        // SELECT_CHATS_QUERY must hold exactly one placeholder, which is bound to the account's
        // user id.
        final String[] params = new String[1];
        params[0] = account.getUserId();

        cursor = database.rawQuery(query, params);
        return cursor;
    }
}
