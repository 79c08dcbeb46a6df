/*
 * Runs a caller-built SQL query with no arguments and returns a media id as a Long, or null when
 * the query yields no rows.
 */
package com.ralnerex.android.persist;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class GetMediaIdTask extends BaseDatabaseTask {
    final String query;
    final ChatStore store;

    GetMediaIdTask(final ChatStore chatStore, final String querySql) {
        this.store = chatStore;
        this.query = querySql;
    }

    private Long queryMediaId(final SQLiteDatabase database) {
        Long mediaId = null;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(query, null);
            // The query must return a column named as MEDIA_ID. Without one, getColumnIndex gives
            // -1 and reading the value fails. When several rows come back, the loop keeps the last
            // row's id.
            final int mediaIdColumnIndex = cursor.getColumnIndex(TablesManager.MediaAttachmentTable.Columns.MEDIA_ID.toString());
            while (cursor.moveToNext()) {
                mediaId = cursor.getLong(mediaIdColumnIndex);
            }
        } finally {
            // The finally block closes the cursor even when a read throws.
            if (null != cursor) {
                cursor.close();
            }
        }
        return mediaId;
    }

    @Override
    public final Object execute(final SQLiteDatabase database) {
        return queryMediaId(database);
    }
}
