/*
 * Runs the same conversation query as GetChatlinesCursorTask with one extra filter that drops
 * lines whose STATUS is 5. The cursor is returned open for the receiver to close.
 */
package com.ralnerex.android.persist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnerex.sdk.domain.contact.Contact;

final class GetFilteredChatlinesCursorTask extends BaseDatabaseTask {
    final Contact contact;
    final ChatStore store;

    GetFilteredChatlinesCursorTask(final ChatStore chatStore, final Contact contact) {
        this.store = chatStore;
        this.contact = contact;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        final Cursor cursor;
        final String sqlQuery;
        final StringBuilder queryBuilder = new StringBuilder();

        // CursorAdapter needs the _id alias, and the left join keeps lines that have no media row.
        final String select1 = ChatStore.CHATLINE_ID_COLUMN + " as _id , ";
        final String selectClause = "SELECT DISTINCT " + select1 + "* FROM chats ,chatlines LEFT OUTER JOIN media_attachment";
        final String join = " ON chatlines." + TablesManager.ChatlineTable.Columns.MEDIA_ID +
                " = media_attachment." + TablesManager.MediaAttachmentTable.Columns.MEDIA_ID;
        final String where = " WHERE " + ChatStore.CHAT_ID_COLUMN + " = " + ChatStore.CHATLINE_CHAT_ID_COLUMN;
        final String where1 = " AND " + ChatStore.CHAT_BY_KEY_SELECTION;
        // STATUS holds the chatline.getType() value that InsertChatlineTask stores. In SQL, a NULL
        // STATUS makes != 5 evaluate to NULL rather than true. Rows whose STATUS was never set are
        // therefore filtered out too, such as lines kept from before the upgrade that added the
        // column.
        final String where2 = " AND " + TablesManager.ChatlineTable.Columns.STATUS + " != 5";
        final String orderClause = " ORDER BY " + TablesManager.ChatlineTable.Columns.TIMESTAMP + " ASC";
        queryBuilder.append(selectClause).append(join)
                    .append(where).append(where1)
                    .append(where2).append(orderClause);
        sqlQuery = queryBuilder.toString();
        cursor = database.rawQuery(sqlQuery, new String[]{ store.currentAccountId().getUserId(), contact.getName(),
                                        contact.getAccount().getUserId(), contact.getAccount().getNetwork()});
        return cursor;

   }
}
