/*
 * Deletes one chat line, then notifies the store. For an attachment, it deletes the line's media
 * row first.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;

final class DeleteChatlineTask extends BaseDatabaseTask {
    final ChatLine chatline;
    final ChatStore store;

    DeleteChatlineTask(final ChatStore chatStore, final ChatLine chatline) {
        this.store = chatStore;
        this.chatline = chatline;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        int mediaAttachmentRows = 0;

        // InsertChatlineTask writes a media row only for Attachment lines, so other lines skip the
        // lookup. A null media id also leaves the count at 0.
        if (chatline instanceof Attachment) {
            final Long mediaId = ChatStore.lookupChatLineMediaId(store, chatline);
            if (mediaId != null) {
                mediaAttachmentRows = database.delete("media_attachment", TablesManager.MediaAttachmentTable.Columns.MEDIA_ID + "=" + mediaId, null);
                final String attachmentMessage = "deleteChatLine() for chatline: " + chatline + "; mediaAttachmentAffectedRows: " +
                        mediaAttachmentRows;
            }
        }
        // The row is chosen by comparing CHATLINE_ID with getMessageId(). InsertChatlineTask hands
        // each saved line's CHATLINE_ID to withMessageId.
        final int chatlineRows = database.delete("chatlines", TablesManager.ChatlineTable.Columns.CHATLINE_ID + "=" + chatline.getMessageId(), null);
        final String message = "deleteChatLine() for chatline: " + chatline + "; chatlineAffectedRows: " +
                chatlineRows + "; mediaAttachmentAffectedRows: " + mediaAttachmentRows;
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        store.notifyChatsChanged();
    }
}
