/*
 * Empties the media, chat line and chat tables, then notifies the store that chats changed.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

final class DeleteAllChatsTask extends BaseDatabaseTask {
    final ChatStore store;

    DeleteAllChatsTask(final ChatStore store) {
        this.store = store;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {

        // A null where clause deletes every row and still returns the count. Child tables are
        // cleared before chats, the table that chatlines references.
        final int mediaAttachmentRows = database.delete("media_attachment", null, null);
        final int chatlineRows = database.delete("chatlines", null, null);
        final int chatRows = database.delete("chats", null, null);
        final String message = "deleteAllChats() ended with: chatAffectedRows: " + chatRows
                + "; chatlineAffectedRows: " + chatlineRows + "; mediaAttachmentsAffectedRows: " + mediaAttachmentRows;
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        store.notifyChatsChanged();
    }
}
