/*
 * Creates and migrates the SQLite schema for chats, chat lines and media attachments. onCreate
 * builds all three tables through createTables. onUpgrade moves an older database forward one step
 * per case, and drops and rebuilds everything when it meets a version it has no step for. Column
 * names come from the TablesManager column enums, so the SQL here and the tasks that read and
 * write rows share one set of names.
 */
package com.ralnerex.android.persist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens the chat database "ralnerex_im" at schema version 5.
 */
final class ChatDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. Raising
     * it to 6 without adding a case 5 would send every existing version-5 database to the default
     * branch, which drops all data.
     */
    ChatDatabaseHelper(final Context context) {
        super(context, "ralnerex_im", null, 5);
    }

    private static void createTables(final SQLiteDatabase database) {

        // Chats is created first and chatlines last, because chatlines declares a foreign key to
        // chats and holds a media id that points into media_attachment.
        StringBuilder createChatsTableBuilder = new StringBuilder();
        createChatsTableBuilder.append("CREATE TABLE chats (");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.CHAT_ID).append(" INTEGER PRIMARY KEY,");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.RALNEREX_ID).append(" TEXT, ");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.LAST_READ_MSG).append(" INTEGER, ");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.CONTACT_USERID).append(" TEXT, ");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.ACCOUNT).append(" TEXT, ");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.NETWORK).append(" TEXT, ");
        createChatsTableBuilder.append(TablesManager.ChatTable.Columns.LAST_SCREEN).append(" TEXT");
        createChatsTableBuilder.append(");");
        database.execSQL(createChatsTableBuilder.toString());

        TablesManager.MediaAttachmentTable.createTable(database);

        StringBuilder chatlineTableBuilder = new StringBuilder();
        chatlineTableBuilder.append("CREATE TABLE chatlines (");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.CHATLINE_ID).append(" INTEGER PRIMARY KEY,");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.CONTENT).append(" TEXT, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.BUZZ).append(" TEXT, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.MINE).append(" TEXT, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.OFFLINE).append(" TEXT, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.VERIFIED).append(" TEXT, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.CHAT_ID).append(" INTEGER, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.MEDIA_ID).append(" INTEGER, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.TIMESTAMP).append(" INTEGER, ");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.STATUS).append(" INTEGER, ");
        // SQLite lets any number of NULL values through a UNIQUE constraint, so only lines that
        // carry an MSG_ID are kept unique.
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.MSG_ID).append(" TEXT UNIQUE, FOREIGN KEY (");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.CHAT_ID).append(") REFERENCES ");
        chatlineTableBuilder.append("chats").append("(");
        chatlineTableBuilder.append(TablesManager.ChatlineTable.Columns.CHAT_ID).append("))");
        database.execSQL(chatlineTableBuilder.toString());
    }

    /**
     * onCreate runs only for a database that has no version yet, so it builds the latest schema
     * directly and skips every upgrade step.
     */
    @Override
    public final void onCreate(final SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        String newTableColumn;
        /*All cases "break;" is missing because we want changes to be done in a sequence, one after another.*/
        switch (oldVersion) {
            case 1:
                //add the media attachment table and the media_id field
                TablesManager.MediaAttachmentTable.createTable(db); // first create media table so it can be referenced
                // same reference method as from <code>createTables</code>

                newTableColumn = TablesManager.ChatlineTable.Columns.MEDIA_ID.toString();

                db.execSQL("ALTER TABLE chatlines ADD COLUMN "
                        + newTableColumn + " INTEGER ");
            case 2:
                //change table to get status field

                newTableColumn = TablesManager.ChatlineTable.Columns.STATUS.toString();

                db.execSQL("ALTER TABLE chatlines ADD COLUMN "
                        + newTableColumn + " INTEGER ");

            case 3:
                //change table to get msg_id field

                newTableColumn = TablesManager.ChatlineTable.Columns.MSG_ID.toString();

                db.execSQL("ALTER TABLE chatlines ADD COLUMN "
                        + newTableColumn + " TEXT ");
                // ADD COLUMN cannot add a UNIQUE column, so this index gives it the UNIQUE that
                // createTables declares.
                db.execSQL("CREATE UNIQUE INDEX chatlines_msg_id ON chatlines (" + newTableColumn + ")");

            // This is the step to version 5, and every path from versions 1 to 4 ends here. The
            // break that follows keeps an upgraded database out of the drop in default.
            case 4:
                newTableColumn = TablesManager.ChatTable.Columns.LAST_SCREEN.toString();

                db.execSQL("ALTER TABLE chats ADD COLUMN "
                        + newTableColumn + " TEXT ");

                break;

            // Any oldVersion other than 1 to 4 lands here. No migration step is tried; all three
            // tables are dropped and rebuilt from createTables.
            default:
                Log.e(TablesManager.tag, "Unknown old database version: " + oldVersion, new Exception());

                // This results in current data loss, but guarantees a valid db state
                db.execSQL("DROP TABLE IF EXISTS chats");
                db.execSQL("DROP TABLE IF EXISTS chatlines");
                db.execSQL("DROP TABLE IF EXISTS media_attachment");
                createTables(db);
        }
    }
}
