/*
 * Deletes one contact's chat together with its lines and media row, then notifies the store.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

final class DeleteChatTask extends BaseDatabaseTask {
    final Contact contact;
    final ChatStore store;

    DeleteChatTask(final ChatStore chatStore, final Contact contact) {
        this.store = chatStore;
        this.contact = contact;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        // This is the same static lookup InsertChatlineTask uses. When no chat is stored, the task
        // returns at once and deletes nothing.
        final ChatSession chatSession = store.queryChatByContact(store, contact, database);
        if (chatSession == null) {
            return null;
        }
        // lookupChatMediaId yields a single id or null. A null id skips the media delete and
        // reports 0 rows.
        final Long mediaId = ChatStore.lookupChatMediaId(store, chatSession);
        final int mediaAttachmentRows = mediaId != null?
                database.delete("media_attachment", TablesManager.MediaAttachmentTable.Columns.MEDIA_ID + "=" + mediaId, null) : 0;
        // Lines are deleted before the chat row they point to through their foreign key, and both
        // deletes match on the chat's stored id.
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
