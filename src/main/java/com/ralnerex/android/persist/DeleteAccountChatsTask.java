/*
 * Removes every chat of one IM account, matched by the account's user id and network, together
 * with those chats' lines and media rows. It then tells the store that the chat list changed.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.account.im.IMAccount;

final class DeleteAccountChatsTask extends BaseDatabaseTask {
    final IMAccount account;
    final ChatStore store;

    DeleteAccountChatsTask(final ChatStore chatStore, final IMAccount eAccount) {
        this.store = chatStore;
        this.account = eAccount;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        // One argument array serves all three deletes, since each selection has the same two
        // placeholders in the same order: account, then network.
        String[] whereArgs = new String[] { account.getUserId(), account.getNetwork() };
        final String mediaAttachmentSelection = "media_attachment.media_id in " +
                "(select media_id from chatlines where chatlines.chat_id in " +
                "(select chat_id from chats WHERE account = ? and network= ?))";
        // Media rows go first and chats last. Each earlier selection finds its rows through chats
        // (and through chatlines), so deleting chats first would leave those subqueries empty and
        // the child rows behind.
        final int attachmentRows = database.delete("media_attachment", mediaAttachmentSelection, whereArgs);

        final String chatlineSelection = "chatlines.chat_id in " +
                "(select chat_id from chats WHERE account = ? and network= ?)";
        final int chatlineRows = database.delete("chatlines", chatlineSelection, whereArgs);

        final String chatSelection = "account=? AND network=?";
        final int chatRows = database.delete("chats", chatSelection, whereArgs);

        final String message = "Deleted " + chatRows + " chats with " + chatlineRows + " and " + attachmentRows +
                                " media files chatlines for: " + account.getUserId() + ", " + account.getNetwork();
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        store.notifyChatsChanged();
    }
}
