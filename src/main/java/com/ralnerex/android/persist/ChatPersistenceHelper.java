/*
 * Stores chats and their lines in a local SQLite database and rebuilds them into the in-memory
 * chat model when loading. A chat row is created the first time one of its lines is inserted, and
 * the generated row ids are written back onto the Chat and ChatLine objects. The update and delete
 * methods key on those ids, so objects that were never inserted are skipped. loadPersistedChats
 * joins the two tables for one user and hands each line to the chat control, resolving accounts
 * and contacts along the way. Most methods are synchronized on the helper instance, and the
 * SQLiteOpenHelper opens the database only on first use.
 */
package com.ralnerex.android.persist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.ralnerex.android.control.Control;
import com.ralnerex.sdk.android.control.AccountControl;
import com.ralnerex.sdk.android.control.ChatControl;
import com.ralnerex.sdk.android.control.ContactControl;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedIMTypeException;
import com.ralnerex.sdk.domain.chat.Chat;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.Date;

public class ChatPersistenceHelper {

    private static final String TAG = "ChatPersistenceHelper";

    /**
     * Raising this makes onUpgrade drop and recreate both tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ralnerex_im";

    private static final String CHATS_TABLE_NAME = "chats";
    private static final String CHATLINES_TABLE_NAME = "chatlines";

    /**
     * Supplies the Android context and the account, contact and chat controls used for tagging and
     * loading.
     */
    private final Control control;

    private DatabaseOpenHelper databaseOpenHelper;

    public ChatPersistenceHelper(Control control) {
        this.control = control;
        this.databaseOpenHelper = new DatabaseOpenHelper(control.getContext());
    }

    /**
     * Column names of the chats table; ROW_ID shares the name chat_id with
     * ChatlineColumns.CHAT_ID.
     */
    public static final class ChatColumns {

        public static final String ROW_ID = "chat_id";
        public static final String RALNEREX_ID = "ralnerex_id";
        public static final String LAST_READ_MSG = "last_read_msg";
        public static final String CONTACT_USERID = "contact_userid";
        public static final String ACCOUNT = "account";
        public static final String NETWORK = "network";
    }

    /**
     * Flags are stored in TEXT columns and the timestamp as epoch milliseconds.
     */
    public static final class ChatlineColumns {

        public static final String ROW_ID = "chatline_id";
        public static final String CONTENT = "content";
        public static final String BUZZ = "buzz";
        public static final String MINE = "mine";
        public static final String OFFLINE = "offline";
        public static final String VERIFIED = "verified";
        public static final String TIMESTAMP = "timestamp";
        public static final String CHAT_ID = "chat_id";
    }

    private static class DatabaseOpenHelper extends SQLiteOpenHelper {

        DatabaseOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + CHATS_TABLE_NAME + " ("
                    + ChatColumns.ROW_ID + " INTEGER PRIMARY KEY,"
                    + ChatColumns.RALNEREX_ID + " TEXT, "
                    + ChatColumns.LAST_READ_MSG + " INTEGER, "
                    + ChatColumns.CONTACT_USERID + " TEXT, "
                    + ChatColumns.ACCOUNT + " TEXT, "
                    + ChatColumns.NETWORK + " TEXT);");
            // Each line points to its chat through chat_id; buzz, mine, offline and verified hold
            // the line's boolean flags.
            db.execSQL("CREATE TABLE " + CHATLINES_TABLE_NAME + " ("
                    + ChatlineColumns.ROW_ID + " INTEGER PRIMARY KEY,"
                    + ChatlineColumns.CONTENT + " TEXT, "
                    + ChatlineColumns.BUZZ + " TEXT, "
                    + ChatlineColumns.MINE + " TEXT, "
                    + ChatlineColumns.OFFLINE + " TEXT, "
                    + ChatlineColumns.VERIFIED + " TEXT, "
                    + ChatlineColumns.CHAT_ID + " INTEGER, "
                    + ChatlineColumns.TIMESTAMP + " INTEGER, "
                    + "FOREIGN KEY (" + ChatlineColumns.CHAT_ID + ") REFERENCES " + CHATS_TABLE_NAME + "(" + ChatColumns.ROW_ID + ")"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // All stored chats and lines are lost on upgrade.
            db.execSQL("DROP TABLE IF EXISTS chats");
            db.execSQL("DROP TABLE IF EXISTS chatlines");
            onCreate(db);
        }
    }

    public synchronized void insertChatline(Chat chat, ChatLine chatline) {
        // A null id means the chat has no row yet; the insert creates it and stores the new row id
        // on the chat, so later lines for the same chat reuse that row.
        if (chat.getId() == null) {
            ContentValues chatValues = new ContentValues();
            IMAccount imAccount = chat.getContact().getIMAccount();
            chatValues.put(ChatColumns.CONTACT_USERID, chat.getContact().getUserID());
            chatValues.put(ChatColumns.NETWORK, imAccount.getNetwork());
            chatValues.put(ChatColumns.ACCOUNT, imAccount.getUser());
            // Rows are tagged with the current ralneRex user so loadPersistedChats reads back only
            // that user's chats.
            chatValues.put(ChatColumns.RALNEREX_ID, control.getAccountControl().getEAccount().getUser());
            chatValues.put(ChatColumns.LAST_READ_MSG, chat.getLastReadMsgTimestamp());

            // insert returns the new row id, or -1 if the row could not be inserted.
            long id = databaseOpenHelper.getWritableDatabase().insert(CHATS_TABLE_NAME, null, chatValues);
            chat.setId(id);
            Log.d(TAG, "insertChatline() inserted new chat: " + chat.getName() + "; chatID: " + chat.getId());
        }

        ContentValues chatLineValues = new ContentValues();
        // Booleans are bound as 1 or 0, which these TEXT columns read back as "1" or "0";
        // loadPersistedChats counts only "1" as true.
        chatLineValues.put(ChatlineColumns.MINE, chatline.isMine());
        chatLineValues.put(ChatlineColumns.CONTENT, chatline.getMessage());
        // The date must be non-null; it is kept in milliseconds so the load query can sort on it.
        chatLineValues.put(ChatlineColumns.TIMESTAMP, chatline.getDate().getTime());
        chatLineValues.put(ChatlineColumns.BUZZ, chatline.isBuzz());
        chatLineValues.put(ChatlineColumns.OFFLINE, chatline.isOffline());
        chatLineValues.put(ChatlineColumns.VERIFIED, chatline.isVerified());
        chatLineValues.put(ChatlineColumns.CHAT_ID, chat.getId());

        long id = databaseOpenHelper.getWritableDatabase().insert(CHATLINES_TABLE_NAME, null, chatLineValues);
        // The line's id lets deleteChatLine find this row later.
        chatline.setId(id);

        Log.d(TAG, "insertChatline() ended for chat: " + chat.getName() + "; chatID: " + chat.getId() + "; chatLineID: " + id);
    }

    public synchronized void deleteChat(Chat chat) {
        if (chat.getId() != null) {
            // Lines are removed before the chat row they reference, so no line is left pointing at
            // a deleted chat; a chat that was never inserted has no id and nothing is deleted.
            int chatlineAffectedRows = databaseOpenHelper.getReadableDatabase().delete(CHATLINES_TABLE_NAME, ChatlineColumns.CHAT_ID + "=" + chat.getId(), null);
            int chatAffectedRows = databaseOpenHelper.getReadableDatabase().delete(CHATS_TABLE_NAME, ChatColumns.ROW_ID + "=" + chat.getId(), null);
            Log.d(TAG, "deleteChat() for chat: " + chat.getName() + "; chatAffectedRows: " + chatAffectedRows + "; chatlineAffectedRows: " + chatlineAffectedRows);
        }
    }

    public synchronized void deleteChatLine(ChatLine chatline) {
        if (chatline.getId() != null) {
            // An unsaved line has a null id and is skipped.
            int chatlineAffectedRows = databaseOpenHelper.getReadableDatabase().delete(CHATLINES_TABLE_NAME, ChatlineColumns.ROW_ID + "=" + chatline.getId(), null);
            Log.d(TAG, "deleteChatLine() for chat: " + chatline + "; chatlineAffectedRows: " + chatlineAffectedRows);
        }
    }

    public void deleteAllChats() {

        // Clears both tables for every user, not just the current one, removing lines first.
        int chatlineAffectedRows = databaseOpenHelper.getReadableDatabase().delete(CHATLINES_TABLE_NAME, null, null);
        int chatAffectedRows = databaseOpenHelper.getReadableDatabase().delete(CHATS_TABLE_NAME, null, null);
        Log.d(TAG, "deleteAllChats() ended with: chatAffectedRows: " + chatAffectedRows + "; chatlineAffectedRows: " + chatlineAffectedRows);
    }

    public synchronized void updateLastReadMsgTimestamp(Chat chat) {

        // Only chats already saved by insertChatline have an id; any other chat is just logged.
        if (chat != null && chat.getId() != null) {
            long newTimestamp = chat.getLastReadMsgTimestamp();
            ContentValues chatValues = new ContentValues();
            chatValues.put(ChatColumns.LAST_READ_MSG, newTimestamp);
            int chatAffectedRows = databaseOpenHelper.getReadableDatabase().update(CHATS_TABLE_NAME, chatValues, ChatColumns.ROW_ID + "=" + chat.getId(), null);
            Log.d(TAG, "updateLastReadMsgTimestamp() for chat: " + chat.getName() + "; chatAffectedRows: " + chatAffectedRows + "; newTimestamp: " + newTimestamp);
        } else {
            Log.d(TAG, "updateLastReadMsgTimestamp() IGNORED for chat: " + chat);
        }
    }

    public synchronized boolean loadPersistedChats(EAccount eAccount) {

        Log.d(TAG, "loadPersistedChats called with: " + eAccount);
        // Becomes true once at least one line is handed to the chat control.
        boolean hasPersistedData = false;

        AccountControl accountControl = control.getAccountControl();
        ContactControl contactControl = control.getContactControl();
        ChatControl chatControl = control.getChatControl();
        Cursor cursor = null;
        try {
            // The join returns the lines of all chats for this ralneRex user, ordered by timestamp,
            // so lines from different chats come interleaved.
            String query = SQLiteQueryBuilder.buildQueryString(true, CHATS_TABLE_NAME + " c, " +
                    CHATLINES_TABLE_NAME + " cl", null, ChatColumns.RALNEREX_ID + "=? AND c." +
                    ChatColumns.ROW_ID + " = cl." + ChatlineColumns.CHAT_ID, null, null, ChatlineColumns.TIMESTAMP + " ASC",
                    null);
            // The user name is bound to the ralnerex_id placeholder, so only that user's rows come
            // back.
            cursor = databaseOpenHelper.getReadableDatabase().rawQuery(query, new String[] {eAccount.getUser()});

            final int CONTENT_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.CONTENT);
            final int TIMESTAMP_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.TIMESTAMP);
            final int CHATLINE_ID_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.ROW_ID);
            final int BUZZ_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.BUZZ);
            final int MINE_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.MINE);
            final int OFFLINE_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.OFFLINE);
            final int VERIFIED_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.VERIFIED);
            // Both tables name a column chat_id; whichever one this index resolves to, the join
            // condition makes the values equal.
            final int CHAT_ID_COLUMN_INDEX = cursor.getColumnIndex(ChatlineColumns.CHAT_ID);

            final int FROM_COLUMN_INDEX = cursor.getColumnIndex(ChatColumns.CONTACT_USERID);
            final int NETWORK_COLUMN_INDEX = cursor.getColumnIndex(ChatColumns.NETWORK);
            final int ACCOUNT_COLUMN_INDEX = cursor.getColumnIndex(ChatColumns.ACCOUNT);
            final int LAST_READ_MSG_COLUMN_INDEX = cursor.getColumnIndex(ChatColumns.LAST_READ_MSG);

            Chat currChat = null;
            while (cursor.moveToNext()) {

                long chatId = cursor.getLong(CHAT_ID_COLUMN_INDEX);

                // The chat is resolved again whenever the row's chat id differs from the previous
                // row. For lines of chats 3, 3, 5, 3 it is looked up on the first, third and
                // fourth rows. While no chat could be resolved, currChat stays null and every row
                // retries.
                if (currChat == null || currChat.getId() != chatId) {
                    String network = cursor.getString(NETWORK_COLUMN_INDEX);
                    String account = cursor.getString(ACCOUNT_COLUMN_INDEX);
                    String from = cursor.getString(FROM_COLUMN_INDEX);
                    long lastReadMsgTimestamp = cursor.getLong(LAST_READ_MSG_COLUMN_INDEX);

                    // The account is looked up in the user's accounts first and built from the
                    // stored network name only when not found; an unknown network leaves it null.
                    IMAccount imAccount = eAccount.findAccount(network, account);
                    if (imAccount == null) {
                        try {
                            IMAccount.IMType imType = IMAccount.IMType.getIMTypeByName(network);
                            imAccount = accountControl.getIMAccountFactory().getIMAccount(imType, account);
                        } catch (UnsupportedIMTypeException e) {
                            Log.e(TAG, "Error creating the IMAccount...", e);
                        }
                    }
                    currChat = null;
                    if (imAccount != null) {
                        Contact c = contactControl.retrieveContactFromModel(from, imAccount, true);
                        currChat = chatControl.getChat(c);
                        // Gives the in-memory chat the stored row id so later inserts and deletes
                        // hit the same row.
                        currChat.setId(chatId);
                        // The stored last-read time only moves the chat's value forward, never
                        // back: a stored 500 against an in-memory 800 keeps 800.
                        if (lastReadMsgTimestamp > currChat.getLastReadMsgTimestamp()) {
                            currChat.setLastReadMsgTimestamp(lastReadMsgTimestamp);
                        }
                    }
                }
                // Lines whose chat could not be resolved are skipped.
                if (currChat == null) {
                    continue;
                }
                long chatLineId = cursor.getLong(CHATLINE_ID_COLUMN_INDEX);
                String content = cursor.getString(CONTENT_COLUMN_INDEX);
                long timestamp = cursor.getLong(TIMESTAMP_COLUMN_INDEX);
                // Only the text "1" counts as true; a null or any other value reads as false.
                boolean isBuzz = "1".equals(cursor.getString(BUZZ_COLUMN_INDEX));
                boolean isOffline = "1".equals(cursor.getString(OFFLINE_COLUMN_INDEX));
                boolean isMine = "1".equals(cursor.getString(MINE_COLUMN_INDEX));
                boolean isVerified = "1".equals(cursor.getString(VERIFIED_COLUMN_INDEX));

                ChatLine chatLine = new ChatLine(content);
                chatLine.setId(chatLineId);
                chatLine.setDate(new Date(timestamp));
                chatLine.setBuzz(isBuzz);
                chatLine.setOffline(isOffline);
                chatLine.setMine(isMine);
                chatLine.setVerified(isVerified);

                // Lines are handed over in timestamp order across all chats.
                chatControl.addChatLine(currChat, chatLine);
                hasPersistedData = true;
            }

            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "error loading the chats...", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The loaded event is sent even when loading failed or found nothing, so listeners
            // hear that loading ended in either case.
            chatControl.notifyStateChanged(new ChatEvent(ChatEvent.Type.CHATS_LOADED));
        }
        Log.d(TAG, "chats loaded!");
        // Returns false when no line was loaded, including after an error.
        return hasPersistedData;
    }

    /**
     * Closes the open helper's database.
     */
    public void close() {
        this.databaseOpenHelper.close();
    }
}
