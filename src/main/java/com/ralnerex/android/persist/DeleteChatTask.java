package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * Deletes one contact's chat, its lines, and the media rows of its lines.
 */
final class DeleteChatTask extends BaseDatabaseTask {
    final Contact contact;
    final ChatStore store;

    DeleteChatTask(final ChatStore chatStore, final Contact contact) {
        this.store = chatStore;
        this.contact = contact;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        final ChatSession chatSession = store.queryChatByContact(store, contact, database);
        // Every media row that a line of this chat links to is removed from media_attachment,
        // before the lines themselves.
        final int mediaAttachmentRows = database.delete("media_attachment", TablesManager.MediaAttachmentTable.Columns.MEDIA_ID
                + " IN (SELECT " + TablesManager.ChatlineTable.Columns.MEDIA_ID + " FROM chatlines WHERE "
                + TablesManager.ChatlineTable.Columns.CHAT_ID + " = ?)", new String[]{String.valueOf(chatSession.getId())});
        // The chat id is read once, before any delete, and the same id is used for both the lines
        // and the chat row.
        final int chatlineRows = database.delete("chatlines", TablesManager.ChatlineTable.Columns.CHAT_ID + "=" + chatSession.getId(), null);
        final int chatRows = database.delete("chats", TablesManager.ChatTable.Columns.CHAT_ID + "=" + chatSession.getId(), null);
        final String message = "deleteChat() for chat: " + chatSession.getName() + "; chatAffectedRows: " +
                                    chatRows + "; chatlineAffectedRows: " + chatlineRows +
                                    "; mediaAttachmentAffectedRows: " + mediaAttachmentRows;
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        store.notifyChatsChanged();
    }
}
