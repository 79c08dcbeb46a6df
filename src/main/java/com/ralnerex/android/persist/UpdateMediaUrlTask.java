/*
 * Applies caller-built values to the media row of one chat line, then notifies the store about
 * that one chat session.
 */
package com.ralnerex.android.persist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.chat.ChatSession;

/**
 * Updates the media row of the chat line with this CHATLINE_ID using caller-built values. url only
 * appears in log text, so the new address must already be in values.
 */
final class UpdateMediaUrlTask extends BaseDatabaseTask {
    final ChatSession chat;
    final Long chatlineId;
    final ChatStore store;
    final ContentValues values;
    final String url;

    UpdateMediaUrlTask(final ChatStore store, final ContentValues values, final Long chatlineId, final String url,
                       final ChatSession chat) {
        this.store = store;
        this.values = values;
        this.chatlineId = chatlineId;
        this.url = url;
        this.chat = chat;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        // The subquery reads the line's MEDIA_ID. With no such line, or a line whose MEDIA_ID is
        // NULL, it yields NULL; since = NULL matches nothing, 0 rows change. A null chatlineId
        // becomes the text "null" through String.valueOf and likewise matches no line.
        final int affectedRows = database.update("media_attachment", values,
                TablesManager.MediaAttachmentTable.Columns.MEDIA_ID + " = (SELECT " + TablesManager.ChatlineTable.Columns.MEDIA_ID
                        + " FROM chatlines WHERE " + TablesManager.ChatlineTable.Columns.CHATLINE_ID + " = ?)", new String[]{String.valueOf(chatlineId)});
        final String message = "updateMediaUrl() ended with affectedRows: "
                + affectedRows + ", chatlineId: " + chatlineId + ", newUrl: " + url;
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        // Only the given session is notified. The delete and insert tasks instead call
        // notifyChatsChanged.
        ChatStore.notifyChatSessionChanged(store, chat);
    }
}
