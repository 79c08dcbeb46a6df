/*
 * Saves one chat line. It finds the contact's chat row or inserts a new one, and removes
 * unverified lines from an existing chat when a verified line arrives. It then applies any
 * last-read id and writes a media row for an attachment. Finally it either marks an already stored
 * line with the same MSG_ID as delivered or inserts a new chatlines row. The line gets its row id
 * and chat id, and the chat session is returned.
 */
package com.ralnerex.android.persist;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

final class InsertChatlineTask extends BaseDatabaseTask {
    final Contact contact;
    final ChatLine chatline;
    final Long lastReadId;
    final ChatStore store;

    InsertChatlineTask(final ChatStore store, final Contact contact, final ChatLine chatline, final Long lastReadId) {
        this.store = store;
        this.contact = contact;
        this.chatline = chatline;
        this.lastReadId = lastReadId;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        final ChatSession chat;
        long mediaId;

        // A null result means no chat is stored yet. The fresh ChatSession has a null id, and the
        // next check uses that null id to detect an unsaved chat.
        chat = ChatStore.queryChatByContact(store, contact, database);
        final ChatSession chat2 = chat != null ? chat : new ChatSession(contact);
        if (chat2.getId() == null) { // chat is not yet persisted
            final ContentValues chatValues = new ContentValues();
            final IMAccount account = chat2.getContact().getAccount();
            final TablesManager.ChatTable.Columns col_chatUserId = TablesManager.ChatTable.Columns.CONTACT_USERID;
            // CONTACT_USERID takes the contact's name, ACCOUNT and NETWORK come from the contact's
            // IM account, and RALNERX_ID comes from the store's currentAccountId().
            chatValues.put(col_chatUserId.toString(), chat2.getContact().getName());

            final TablesManager.ChatTable.Columns col_chatNetwork = TablesManager.ChatTable.Columns.NETWORK;
            chatValues.put(col_chatNetwork.toString(), account.getNetwork());

            final TablesManager.ChatTable.Columns col_chatAccount = TablesManager.ChatTable.Columns.ACCOUNT;
            chatValues.put(col_chatAccount.toString(), account.getUserId());

            final TablesManager.ChatTable.Columns col_chatRalnerexId = TablesManager.ChatTable.Columns.RALNEREX_ID;
            chatValues.put(col_chatRalnerexId.toString(), store.currentAccountId().getUserId());

            final TablesManager.ChatTable.Columns col_chatLastRead = TablesManager.ChatTable.Columns.LAST_READ_MSG;
            chatValues.put(col_chatLastRead.toString(), ChatStore.ZERO);
            final String nickName = chat2.getContact().getDisplayName();
            // LAST_SCREEN is set only for a non-empty display name that differs from the contact
            // name. For example, if the name and the display name are both "a1", the column stays
            // NULL.
            if (nickName != null && nickName.length() > 0 && !nickName.equals(chat2.getContact().getName())) {
                final TablesManager.ChatTable.Columns colLastScreen = TablesManager.ChatTable.Columns.LAST_SCREEN;
                chatValues.put(colLastScreen.toString(), nickName);
            }

            // insert returns the new row id, which for the INTEGER PRIMARY KEY chat_id is the chat
            // id itself. On failure it returns -1, and that would then become the session's id.
            chat2.setId(database.insert("chats", null, chatValues));
            final String insertedMessage = "insertChatline() inserted new chat: " + chat2.getName() + "; "
                    + "chatID: " + chat2.getId();
        } else if (chatline.isVerified()) {
            // cleanup local messages now than the server confirmed the new msg for this chat
            final String removingMessage = "insertChatline() removing unverified chatlines in chat: "
                    + chat2.getName() + "; chatID: " + chat2.getId();
            // This branch runs only for a chat that already existed; a new chat has no lines to
            // clean. VERIFIED is stored from a Boolean, which ContentValues writes as 1 or 0, so
            // verified=0 matches unconfirmed lines.
            final int affectedRows = database.delete("chatlines", "chat_id=? AND verified=0",
                    new String[]{String.valueOf(chat2.getId())});
        }

        // This runs after the chat row is saved, so it comes after the ZERO written for a new
        // chat.
        if (lastReadId != null) {
            store.updateLastReadMsg(database, contact, lastReadId);
        }
        if (chatline instanceof Attachment) {
            final Attachment attachment = (Attachment) chatline;
            final ContentValues mediaValues = new ContentValues();
            mediaValues.put(TablesManager.MediaAttachmentTable.Columns.MEDIA_URL.toString(), attachment.getUrl());
            final TablesManager.MediaAttachmentTable.Columns colContentType =
                    TablesManager.MediaAttachmentTable.Columns.CONTENT_TYPE;
            // The content type is always stored as "image/jpeg", whatever the attachment holds.
            mediaValues.put(colContentType.toString(), "image/jpeg");

            mediaId = database.insert("media_attachment", null, mediaValues);
        } else {
            // -1 marks a line with no media. A failed media insert also returns -1, so in both
            // cases MEDIA_ID is left out of the row below.
            mediaId = -1;
        }
        final ContentValues values = new ContentValues();
        // The Boolean flags MINE, BUZZ, OFFLINE and VERIFIED are stored as 1 or 0. OFFLINE takes
        // isDelivered(), STATUS takes getType() and MSG_ID takes getTitle().
        final TablesManager.ChatlineTable.Columns columns = TablesManager.ChatlineTable.Columns.MINE;
        values.put(columns.toString(), chatline.isMine());

        final TablesManager.ChatlineTable.Columns columns2 = TablesManager.ChatlineTable.Columns.CONTENT;
        values.put(columns2.toString(), chatline.getText());

        final TablesManager.ChatlineTable.Columns columns3 = TablesManager.ChatlineTable.Columns.TIMESTAMP;
        values.put(columns3.toString(), chatline.getDate().getTime());

        final TablesManager.ChatlineTable.Columns buzzcolumns = TablesManager.ChatlineTable.Columns.BUZZ;
        values.put(buzzcolumns.toString(), chatline.isBuzz());

        final TablesManager.ChatlineTable.Columns offlineColumns = TablesManager.ChatlineTable.Columns.OFFLINE;
        values.put(offlineColumns.toString(), chatline.isDelivered());

        final TablesManager.ChatlineTable.Columns verifiedColumns = TablesManager.ChatlineTable.Columns.VERIFIED;
        values.put(verifiedColumns.toString(), chatline.isVerified());

        final TablesManager.ChatlineTable.Columns statusColumns = TablesManager.ChatlineTable.Columns.STATUS;
        values.put(statusColumns.toString(), chatline.getType());
        final TablesManager.ChatlineTable.Columns msgIdColumns = TablesManager.ChatlineTable.Columns.MSG_ID;
        values.put(msgIdColumns.toString(), chatline.getTitle());
        final TablesManager.ChatlineTable.Columns chatIdColumns = TablesManager.ChatlineTable.Columns.CHAT_ID;
        values.put(chatIdColumns.toString(), chat2.getId());

        if (mediaId != -1) {
            final TablesManager.ChatlineTable.Columns columnMediaId = TablesManager.ChatlineTable.Columns.MEDIA_ID;
            values.put(columnMediaId.toString(), mediaId);
        }

        long messageId = -1;
        // A delivered line whose MSG_ID is stored already marks that stored line delivered,
        // instead of a second row that the UNIQUE MSG_ID would refuse.
        if (chatline.isDelivered() && chatline.getTitle() != null) {
            final ContentValues deliveredValues = new ContentValues();
            deliveredValues.put(offlineColumns.toString(), true);
            final String[] msgIdArgs = {chatline.getTitle()};
            // Only OFFLINE changes on the stored row. For example, a delivered line titled "m7"
            // whose row already exists updates one row, and longForQuery reads back that row's
            // CHATLINE_ID. A null title, an undelivered line or no matching row falls through to
            // the insert.
            if (database.update("chatlines", deliveredValues, msgIdColumns + " = ?", msgIdArgs) > 0) {
                messageId = DatabaseUtils.longForQuery(database, "SELECT " + TablesManager.ChatlineTable.Columns.CHATLINE_ID
                        + " FROM chatlines WHERE " + msgIdColumns + " = ?", msgIdArgs);
            }
        }
        if (messageId == -1) {
            // An insert whose MSG_ID already exists violates the UNIQUE constraint. insert then
            // returns -1, and the line receives -1 as its id.
            messageId = database.insert("chatlines", null, values);
        }
        // The line gets its CHATLINE_ID through withMessageId and its chat's id through
        // setReplyId, so callers see the stored ids without another query.
        chatline.withMessageId(messageId);
        chatline.setReplyId(chat2.getId());

        final String endedMessage = "insertChatline() ended for chat: " + chat2.getName() + ";"
                + " chatID: " + chat2.getId() + "; chatLineID: " + messageId;
        return chat2;

    }

    @Override
    public final void onComplete(final Object obj) {
        store.notifyChatsChanged();

    }
}
