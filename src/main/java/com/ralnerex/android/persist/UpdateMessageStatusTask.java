/*
 * Writes caller-built values to one chat line chosen by its CHATLINE_ID. status appears only in
 * the log text, so the new STATUS must already be in values.
 */
package com.ralnerex.android.persist;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.contact.Contact;

final class UpdateMessageStatusTask extends BaseDatabaseTask {
    final Long chatlineId;
    final Contact contact;
    final int status;
    final ChatStore store;
    final ContentValues values;

    UpdateMessageStatusTask(final ChatStore store, final ContentValues values, final Long chatlineId,
                            final int status, final Contact contact) {
        this.store = store;
        this.values = values;
        this.chatlineId = chatlineId;
        this.status = status;
        this.contact = contact;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        // The id is quoted as text, and the INTEGER PRIMARY KEY column converts it to a number for
        // the comparison. A null chatlineId gives 'null', which matches no row.
        final int affectedRows = database.update("chatlines", values,
                TablesManager.ChatlineTable.Columns.CHATLINE_ID + "= '" + chatlineId + "'", null);
        final String message = "updateMessageStatus() ended with affectedRows: "
                + affectedRows + ", newStatus: " + status;
        return null;
    }

    @Override
    public final void onComplete(final Object obj) {
        // A null contact skips notification entirely.
        if (contact != null) {
            store.notifyChatChanged(contact);
        }
    }
}
