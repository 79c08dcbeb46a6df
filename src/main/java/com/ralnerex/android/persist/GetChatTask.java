/*
 * Returns the stored ChatSession for a contact, or null when none is stored. It keeps the base
 * class's empty onComplete, so nothing is notified.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.contact.Contact;

final class GetChatTask extends BaseDatabaseTask {
    final Contact contact;
    final ChatStore store;

    GetChatTask(final ChatStore chatStore, final Contact eAccount) {
        this.store = chatStore;
        this.contact = eAccount;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        return store.queryChatByContact(store, contact, database);
    }
}
