/*
 * Sets a contact's last-read message through the store, the same call InsertChatlineTask makes,
 * then notifies the store that chats changed.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.contact.Contact;

final class UpdateLastReadTask extends BaseDatabaseTask {
    final Contact contact;
    /**
     * This is a primitive long, so unlike InsertChatlineTask's nullable Long, an update is always
     * applied.
     */
    final long lastReadId;
    final ChatStore store;

    UpdateLastReadTask(final ChatStore store, final Contact contact, final long lastReadId) {
        this.store = store;
        this.contact = contact;
        this.lastReadId = lastReadId;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        store.updateLastReadMsg(database, contact, lastReadId);
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        store.notifyChatsChanged();
    }
}
