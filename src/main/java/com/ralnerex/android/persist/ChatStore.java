/*
 * Keeps chat sessions and chat lines in SQLite, in the chats and chatlines tables, and turns
 * cursor rows back into ChatSession and ChatLine objects. The public query and update methods hand
 * a DatabaseTask to runInTransaction, which runs the task under the ChatStore class lock and
 * commits or rolls back; close() takes the same lock. Queries are scoped by the current account's
 * user id as ralnerex_id. Changes are announced through content URIs, one for all chats and one
 * per contact. readChat builds sessions only while an AppControl instance exists and resolves the
 * account and contact through its controllers.
 */
package com.ralnerex.android.persist;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.persist.TablesManager.ChatTable;
import com.ralnerex.android.persist.TablesManager.ChatlineTable;
import com.ralnerex.android.persist.TablesManager.MediaAttachmentTable;
import com.ralnerex.sdk.android.control.AccountController;
import com.ralnerex.sdk.android.control.ContactController;
import com.ralnerex.sdk.domain.account.EAccount;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.account.im.UnsupportedNetworkException;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatLineFactory;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

import java.util.Date;

public class ChatStore {
	static final String TAG = ChatStore.class.getSimpleName();
	/**
	 * Built with scheme content, authority com.ralnerex.android and path chats; per-contact URIs
	 * append an id to it, and observers of the whole chat list are notified on it.
	 */
	public static final Uri CONTENT_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority("com.ralnerex.android")
			.encodedPath("chats").build();

	/**
	 * Supplies the Context for the database helper and content resolver, and the account
	 * controller that names the current account.
	 */
	final AppControl controller;
	private final ChatDatabaseHelper databaseHelper;

	public ChatStore(final AppControl controller) {
		this.controller = controller;
		this.databaseHelper = new ChatDatabaseHelper(controller.getContext());
	}

	public static Uri chatUri(final ChatSession chat) {
		return chat != null ? chatUriFor(chat.getContact()) : CONTENT_URI;
	}

	/**
	 * Position -1 reads the cursor's current row without moving; any other position must be
	 * reachable, or null is returned. Null is also returned when no AppControl instance exists or
	 * no account can be created for the row's network. A missing _count column gives count 0. A
	 * stored nickname replaces the contact's display name only when that name is null, empty or
	 * equal to the contact name.
	 */
	public static ChatSession readChat(final Cursor cursor, final int position) {
		ChatSession chat = null;
		if (position == -1 || cursor.moveToPosition(position)) {
			final int chatIdIndex = cursor.getColumnIndex(ChatlineTable.Columns.CHAT_ID.toString());
			final int userIdIndex = cursor.getColumnIndex(ChatTable.Columns.CONTACT_USERID.toString());

			final int networkIndex = cursor.getColumnIndex(ChatTable.Columns.NETWORK.toString());
			final int accountIndex = cursor.getColumnIndex(ChatTable.Columns.ACCOUNT.toString());
			final int nicknameIndex = cursor.getColumnIndex(ChatTable.Columns.LAST_SCREEN.toString());
			final int lastReadMsgIndex = cursor.getColumnIndex(ChatTable.Columns.LAST_READ_MSG.toString());

			final int countIndex = cursor.getColumnIndex("_count");

			final long chatId = cursor.getLong(chatIdIndex);
			final String network = cursor.getString(networkIndex);
			final String account = cursor.getString(accountIndex);
			final String nickname = cursor.getString(nicknameIndex);
			final String contactUserId = cursor.getString(userIdIndex);
			final long lastReadMessage = cursor.getLong(lastReadMsgIndex);
			final int count = countIndex != -1 ? cursor.getInt(countIndex) : 0;

			if (AppControl.isInstanceCreated()) {
				IMAccount imAccount = null;

				final AppControl control = AppControl.getInstance2();
				final AccountController accountControl = control.getAccountControl();
				final ContactController contactControl = control.getContactControl();

				try {
					// An UnsupportedNetworkException is logged and leaves imAccount null, so no
					// session is built for this row.
					imAccount = accountControl.addAccount(network, account, false);
				} catch (final UnsupportedNetworkException e) {
					Log.e(TAG, "Error creating the IMAccount...", e);
				}

				if (imAccount != null) {
					final Contact contact = contactControl.getOrCreateContact(contactUserId, imAccount, true);
					if ((nickname != null)
							&& (contact.getDisplayName() == null || contact.getDisplayName().length() == 0 || contact.getDisplayName().equals(
									contact.getName()))) {
						contact.setDisplayName(nickname);
					}

					chat = new ChatSession(contact);
					chat.setCount(count);
					// The contact is hidden exactly when count is above zero, e.g. _count 3 sets
					// hidden true and _count 0 sets it false.
					contact.setHidden(count > 0);
					chat.setId(Long.valueOf(chatId));
					// The row's last_read_msg becomes the session timestamp.
					chat.setTimestamp(lastReadMessage);

					// the last chat line is only present when the query joined the chatlines table
					final int lastLineIndex = cursor.getColumnIndex(ChatlineTable.Columns.CONTENT.toString());
					final boolean withLastChatLine = lastLineIndex != -1;
					if (withLastChatLine) {
						final ChatLine chatLine = readChatLineAt(cursor, -1);
						chat.setLastLine(chatLine);
					}
				}
			}
		}

		return chat;
	}

	/**
	 * Only the first row is turned into a session, and null is returned when nothing matches; the
	 * cursor is closed either way. The query returns chats columns only, so the session gets no
	 * last line and count 0.
	 */
	static ChatSession queryChatByContact(final ChatStore store, final Contact contact, final SQLiteDatabase database) {
		// These values bind in order to the four ? of CHAT_BY_KEY_SELECTION: ralnerex_id,
		// contact_userid, account, network.
		final String[] selectionArgs = {store.currentAccountId().getUserId(), contact.getName(), contact.getAccount().getUserId(),
				contact.getAccount().getNetworkName()};
		final Cursor cursor = database.rawQuery(CHAT_BY_CONTACT_QUERY, selectionArgs);
		ChatSession chat = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				chat = readChat(cursor, -1);
			}
			cursor.close();
		}
		return chat;
	}

	public static ChatLine readChatLine(final Cursor cursor) {
		return readChatLineAt(cursor, -1);
	}

	// runs a query that yields a single integer value in its first column
	static Integer queryCount(final SQLiteDatabase database, final String sql, final String[] selectionArgs) {
		// Stays 0 when rawQuery gives no cursor; otherwise the first column of the first row is
		// returned.
		int count = 0;
		final Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
		}
		return count;
	}

	/**
	 * The WHERE clause is built by appending the chat id to the qualified column, e.g. chat id 7
	 * gives chatlines.chat_id = 7.
	 */
	static Long lookupChatMediaId(final ChatStore store, final ChatSession chat) {
		return store.lookupMediaId(CHATLINE_CHAT_ID_COLUMN + " = " + chat.getId());
	}

	/**
	 * Same as above, with the line's message id matched against chatlines.chatline_id.
	 */
	static Long lookupChatLineMediaId(final ChatStore store, final ChatLine chatLine) {
		return store.lookupMediaId(CHATLINE_ID_COLUMN + " = " + chatLine.getMessageId());
	}

	/**
	 * The argument is a complete WHERE clause, not an id. For chat 7 the statement becomes SELECT
	 * media_id FROM chatlines WHERE chatlines.chat_id = 7, which GetMediaIdTask runs inside a
	 * transaction; its result is cast to Long.
	 */
	private Long lookupMediaId(final String id) {
		final String where = id;
		final String sql = "SELECT " + ChatlineTable.Columns.MEDIA_ID + " FROM " + "chatlines" + " WHERE " + where;
		return (Long) runInTransaction(this.databaseHelper.getWritableDatabase(), new GetMediaIdTask(this, sql));
	}

	/**
	 * Runs one task in its own transaction. If anything in the try block throws, the exception is
	 * logged and the transaction ends without being marked successful, so its changes roll back.
	 * The result held at that point is returned, which is null when execute threw, and onComplete
	 * is skipped. On success, onComplete runs after the commit and outside the class lock.
	 */
	private static <T> T runInTransaction(final SQLiteDatabase database, final DatabaseTask<T> task) {

		T result = null;
		// close() waits for a running transaction: one left open on a closed database would keep
		// the file locked
		synchronized (ChatStore.class) {
			database.beginTransaction();

			try {
				result = task.execute(database);
				database.setTransactionSuccessful();
			} catch (final Exception e) {
				Log.e(TAG, "Exception occured during transaction, rolling back", e);
				return result;
			} finally {
				// The finally block ends the transaction on both paths, including the early return
				// from the catch.
				database.endTransaction();
			}
		}

		task.onComplete(result);
		return result;
	}

	/**
	 * Uses the same position rule as readChat. A row with a non-null media_id becomes an
	 * attachment carrying media_url when that column is present; any other row is parsed from its
	 * content. The offline flag feeds withDelivered, msg_id feeds withTitle and the chat id feeds
	 * setReplyId.
	 */
	public static ChatLine readChatLineAt(final Cursor cursor, final int position) {
		ChatLine line = null;
		if (position == -1 || cursor.moveToPosition(position)) {
			final int content = cursor.getColumnIndex(ChatlineTable.Columns.CONTENT.toString());
			final int timestamp = cursor.getColumnIndex(ChatlineTable.Columns.TIMESTAMP.toString());
			final int chatlineId = cursor.getColumnIndex(ChatlineTable.Columns.CHATLINE_ID.toString());
			final int buzzIndex = cursor.getColumnIndex(ChatlineTable.Columns.BUZZ.toString());
			final int mineIndex = cursor.getColumnIndex(ChatlineTable.Columns.MINE.toString());
			final int offlineIndex = cursor.getColumnIndex(ChatlineTable.Columns.OFFLINE.toString());
			final int verifiedIndex = cursor.getColumnIndex(ChatlineTable.Columns.VERIFIED.toString());
			final int statusIndex = cursor.getColumnIndex(ChatlineTable.Columns.STATUS.toString());
			final int msgIdIndex = cursor.getColumnIndex(ChatlineTable.Columns.MSG_ID.toString());
			final int chatIdIndex = cursor.getColumnIndex(ChatlineTable.Columns.CHAT_ID.toString());

			final int mediaIdIndex = cursor.getColumnIndex(MediaAttachmentTable.Columns.MEDIA_ID.toString());
			final int mediaUrlIndex = cursor.getColumnIndex(MediaAttachmentTable.Columns.MEDIA_URL.toString());

			final long chatId = cursor.getLong(chatIdIndex);
			final long chatLineId = cursor.getLong(chatlineId);
			final String text = cursor.getString(content);
			final long time = cursor.getLong(timestamp);

			final boolean chatLineBuzz = getBooleanColumn(cursor, buzzIndex);
			final boolean chatLineOffline = getBooleanColumn(cursor, offlineIndex);
			final boolean chatLineMine = getBooleanColumn(cursor, mineIndex);
			final boolean chatLineVerified = getBooleanColumn(cursor, verifiedIndex);

			final int chatLineType = cursor.getInt(statusIndex);

			final String msgId = cursor.getString(msgIdIndex);

			final boolean isAttachmentPractically = !cursor.isNull(mediaIdIndex);
			if (isAttachmentPractically) {
				final String path = mediaUrlIndex != -1 ? cursor.getString(mediaUrlIndex) : null;
				line = ChatLineFactory.createAttachment(path, 1);
			} else {
				line = ChatLineFactory.parse(text);
			}

			line.withMessageId(Long.valueOf(chatLineId));
			line.withDate(new Date(time));
			line.withBuzz(chatLineBuzz);
			line.withDelivered(chatLineOffline);
			line.withMine(chatLineMine);
			line.withVerified(chatLineVerified);
			line.withType(chatLineType);
			line.withTitle(msgId);
			line.setReplyId(Long.valueOf(chatId));
		}
		return line;
	}

	/**
	 * Tells observers of CONTENT_URI that the chat list changed.
	 */
	final void notifyChatsChanged() {
		final Uri uri = CONTENT_URI;
		final String message = "notifying --> " + uri;
		this.controller.getContext().getContentResolver().notifyChange(uri, null);
	}

	static void notifyChatSessionChanged(final ChatStore store, final ChatSession chat) {
		store.notifyChatChanged(chat.getContact());
	}

	/**
	 * Each contact's URI ends in its hashCode, e.g. hashCode 42 appends /42 to CONTENT_URI; a null
	 * contact gives null.
	 */
	public static Uri chatUriFor(final Contact contact) {
		return contact != null ? ContentUris.withAppendedId(CONTENT_URI, contact.hashCode()) : null;
	}

	/**
	 * Boolean columns are read as text, and only "1" counts as true; NULL, "0" or any other text
	 * gives false.
	 */
	private static boolean getBooleanColumn(final Cursor cursor, final int booleanColumnIndex) {
		final String chatLineBuzzString = cursor.getString(booleanColumnIndex);
		final boolean result = "1".equals(chatLineBuzzString);
		return result;
	}

	public static Uri getContentUri() {
		return CONTENT_URI;
	}

	final void notifyChatChanged(final Contact contact) {
		final Uri uri = chatUriFor(contact);
		final String message = "notifying --> " + uri;

		this.controller.getContext().getContentResolver().notifyChange(uri, null);
	}

	/**
	 * The user id of this account fills the ralnerex_id placeholder in the selections built here.
	 */
	final EAccount currentAccountId() {
		return this.controller.getAccountControl().getCurrentAccountInfo();
	}

	public final int getUnreadMessageCount() {
		final Integer total = (Integer) runInTransaction(this.databaseHelper.getWritableDatabase(), new GetUnreadMessageCountTask(this));

		return total.intValue();
	}

	public final Cursor getChatsCursor2(final EAccount accountInfo) {

		final Cursor cursor = (Cursor) runInTransaction(this.databaseHelper.getWritableDatabase(), new GetChatsCursorTask(this, accountInfo));
		final String cursorMessage = "getChatsCursor() :: cursor: " + ((cursor != null) ? cursor.getCount() : cursor);
		return cursor;
	}

	public final ChatSession getChat(final long chatId) {
		return (ChatSession) runInTransaction(this.databaseHelper.getWritableDatabase(), new LoadChatByIdTask(this, chatId));
	}

	/**
	 * The arguments bind ralnerex_id, then chat_id, of CHAT_BY_ID_SELECTION; only the first
	 * matching row is read, and the cursor is closed afterwards.
	 */
	protected final ChatSession queryChatById(final long chatId, final SQLiteDatabase db) {
		ChatSession chat = null;

		final String[] selectionArgs = {currentAccountId().getUserId(), String.valueOf(chatId)};
		final String sql = ChatStore.CHAT_BY_ID_QUERY;
		final Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				chat = readChat(cursor, -1);
			}
			cursor.close();
		}
		return chat;
	}

	public final ChatSession findOrCreateChat(final Contact contact, final ChatLine latestLine) {
		// Delegates with a null latestMsgId.
		return findOrCreateChatAt(contact, latestLine, null);
	}

	public final ChatSession findOrCreateChatAt(final Contact contact, final ChatLine latestLine, final Long latestMsgId) {
		return (ChatSession) runInTransaction(this.databaseHelper.getWritableDatabase(), new InsertChatlineTask(this, contact, latestLine, latestMsgId));
	}

	/**
	 * Writes the timestamp as last_read_msg on the chat matched by CHAT_BY_KEY_SELECTION, with the
	 * four arguments in the same order as queryChatByContact. last_screen is written only for a
	 * non-empty display name that differs from the contact name, so a display name equal to the
	 * name is never saved as a nickname.
	 */
	protected final void updateLastReadMsg(final SQLiteDatabase database, final Contact contact, final long timestamp) {
		final ContentValues values = new ContentValues();

		values.put(ChatTable.Columns.LAST_READ_MSG.toString(), Long.valueOf(timestamp));

		// nickname.
		final String displayName = contact.getDisplayName();
		if ((displayName != null) && (displayName.length() > 0) && !(displayName.equals(contact.getName()))) {
			values.put(ChatTable.Columns.LAST_SCREEN.toString(), displayName);
		}

		final String[] selectionArgs = {currentAccountId().getUserId(), contact.getName(), contact.getAccount().getUserId(),
				contact.getAccount().getNetworkName()};

		final int chatAffectedRows = database.update("chats", values, ChatStore.CHAT_BY_KEY_SELECTION, selectionArgs);

		final String message = "updateLastReadMsgTimestampForChat() for contact: " + contact + "; chatAffectedRows: " + chatAffectedRows
				+ "; timestamp: " + timestamp;
	}

	/**
	 * The mediaId argument is the value written to the media_url column; UpdateMediaUrlTask
	 * performs the update.
	 */
	public final void setMediaUrl(final ChatSession chatSession, final Long chatLineId, final String mediaId) {
		final ContentValues values = new ContentValues();
		values.put(MediaAttachmentTable.Columns.MEDIA_URL.toString(), mediaId);

		runInTransaction(this.databaseHelper.getWritableDatabase(), new UpdateMediaUrlTask(this, values, chatLineId, mediaId, chatSession));
	}

	public final void deleteChatline(final ChatLine chatline) {
		// Lines without a message id are ignored.
		if (chatline.getMessageId() != null) {
			runInTransaction(this.databaseHelper.getWritableDatabase(), new DeleteChatlineTask(this, chatline));
		}
	}

	public final void deleteChatsForAccount(final IMAccount account) {
		// A null account makes this a no-op, as a null contact does in deleteChat and
		// setLastReadMsg.
		if (account != null) {
			runInTransaction(this.databaseHelper.getWritableDatabase(), new DeleteAccountChatsTask(this, account));
		}
	}

	public final void deleteChat(final Contact contact) {
		if (contact != null) {
			runInTransaction(this.databaseHelper.getWritableDatabase(), new DeleteChatTask(this, contact));
		}
	}

	public final void setLastReadMsg(final Contact contact, final long timestamp) {
		if (contact != null) {
			runInTransaction(this.databaseHelper.getWritableDatabase(), new UpdateLastReadTask(this, contact, timestamp));
		}
	}

	public final void updateChatlineStatus(final Contact contact, final Long chatlineId, final int status) {
		final ContentValues values = new ContentValues();

		// The status is stored in chatlines.status.
		values.put(ChatlineTable.Columns.STATUS.toString(), Integer.valueOf(status));

		runInTransaction(this.databaseHelper.getWritableDatabase(), new UpdateMessageStatusTask(this, values, chatlineId, status, contact));
	}

	public final int getUnreadChatCount() {
		final Integer total = (Integer) runInTransaction(this.databaseHelper.getWritableDatabase(), new GetUnreadChatCountTask(this));
		return total.intValue();
	}

	final public ChatSession getChatByContact(final Contact contact) {
		return (ChatSession) runInTransaction(this.databaseHelper.getWritableDatabase(), new GetChatTask(this, contact));
	}

	public final void clearChats() {
		runInTransaction(this.databaseHelper.getWritableDatabase(), new DeleteAllChatsTask(this));
	}

	public final Cursor getChatlinesCursor(final Contact contact) {
		// Unlike the delete and update methods, which skip a null contact, the cursor getters
		// reject it with IllegalArgumentException.
		if (contact == null) {
			throw new IllegalArgumentException("a chatContact must be provided!");
		}

		final GetFilteredChatlinesCursorTask getFilteredChatsCursorTask = new GetFilteredChatlinesCursorTask(this, contact);

		final Cursor cursor = (Cursor) runInTransaction(this.databaseHelper.getWritableDatabase(), getFilteredChatsCursorTask);

		return cursor;
	}

	public final Cursor getChatCursor(final Contact contact) {
		if (contact == null) {
			throw new IllegalArgumentException("a chatContact must be provided!");
		}

		final GetChatlinesCursorTask getChatCursorTask = new GetChatlinesCursorTask(this, contact);
		final Cursor cursor = (Cursor) runInTransaction(this.databaseHelper.getWritableDatabase(), getChatCursorTask);
		return cursor;
	}

	public final void close() {
		// Taking the class lock makes close wait for any transaction running in runInTransaction.
		synchronized (ChatStore.class) {
			this.databaseHelper.close();
		}
	}

	/**
	 * Columns are qualified with their table because chat_id exists in both tables, e.g.
	 * chatlines.chat_id versus chats.chat_id.
	 */
	static final String CHATLINE_CHAT_ID_COLUMN = "chatlines." + ChatlineTable.Columns.CHAT_ID;
	static final String CHAT_ID_COLUMN = "chats." + ChatTable.Columns.CHAT_ID;
	static final String CHATLINE_ID_COLUMN = "chatlines." + ChatlineTable.Columns.CHATLINE_ID;
	private static final String CHAT_LAST_READ_COLUMN = "chats." + ChatTable.Columns.LAST_READ_MSG;
	private static final String CHATLINE_TIMESTAMP_COLUMN = "chatlines." + ChatlineTable.Columns.TIMESTAMP;
	/**
	 * Returns one row per chat of the given ralnerex_id, joined to the chatline with that chat's
	 * highest chatline_id, newest first. chat_id is exposed as _id. _count counts incoming lines
	 * (mine=0) newer than last_read_msg. For example, last_read_msg 1000 with incoming lines at
	 * 900, 1100 and 1200 gives _count 2.
	 */
	static final String SELECT_CHATS_QUERY = "SELECT " + CHATLINE_CHAT_ID_COLUMN + " as _id, *, "
			+ "(SELECT COUNT(" + CHATLINE_ID_COLUMN + ") AS _count FROM chats y , "
			+ "chatlines WHERE " + CHATLINE_TIMESTAMP_COLUMN + " > y." + ChatTable.Columns.LAST_READ_MSG + " AND "
			+ CHATLINE_CHAT_ID_COLUMN + " = x." + ChatlineTable.Columns.CHAT_ID + " AND " + CHATLINE_CHAT_ID_COLUMN + " = y."
			+ ChatTable.Columns.CHAT_ID + " AND " + ChatlineTable.Columns.MINE + "=0"
			+ ") as _count"
			+ " FROM chats x , chatlines"
			+ " WHERE " + ChatTable.Columns.RALNEREX_ID + "=?"
			+ " AND " + CHATLINE_ID_COLUMN + " = (select max(" + CHATLINE_ID_COLUMN + ") FROM chatlines"
			+ " WHERE " + CHATLINE_CHAT_ID_COLUMN + "= x." + ChatlineTable.Columns.CHAT_ID + ") ORDER BY " + CHATLINE_ID_COLUMN + " DESC";
	/**
	 * Binds ralnerex_id first, then chat_id.
	 */
	private static final String CHAT_BY_ID_SELECTION = ChatTable.Columns.RALNEREX_ID + "=?  AND " + ChatTable.Columns.CHAT_ID + " = ?";

	/**
	 * Per chat, counts incoming lines newer than last_read_msg, then sums those counts. The
	 * ralnerex_id test sits inside the join condition, so it filters joined lines, not chats.
	 */
	static final String UNREAD_MESSAGE_COUNT_QUERY =
			"select sum(unread_msg)" + " from "
					+ "("
					+ "SELECT " + CHAT_ID_COLUMN + ", count(" + CHATLINE_ID_COLUMN + ") as unread_msg FROM chats"
					+ " LEFT JOIN chatlines ON " + CHAT_ID_COLUMN + "=" + CHATLINE_CHAT_ID_COLUMN + " AND "
					+ CHATLINE_TIMESTAMP_COLUMN + " > " + CHAT_LAST_READ_COLUMN + " AND " + ChatlineTable.Columns.MINE + "=0 AND "
					+ ChatTable.Columns.RALNEREX_ID + "=? GROUP BY " + CHATLINE_CHAT_ID_COLUMN
					+ ")";

	/**
	 * Arguments bind in order: ralnerex_id, contact_userid, account, network. queryChatByContact
	 * and updateLastReadMsg both pass them in this order.
	 */
	static final String CHAT_BY_KEY_SELECTION = ChatTable.Columns.RALNEREX_ID + "=?  AND " + ChatTable.Columns.CONTACT_USERID + " = ? AND "
			+ ChatTable.Columns.ACCOUNT + " = ? AND " + ChatTable.Columns.NETWORK + " = ?";

	/**
	 * Counts chats with this ralnerex_id that have at least one incoming line (mine=0) newer than
	 * their last_read_msg; e.g. three chats, only one of which has such a line, give 1.
	 */
	static final String UNREAD_CHAT_COUNT_QUERY =
			"select count(" + ChatTable.Columns.CHAT_ID + ") from chats"
					+ " where exists ( "
					+ "select * from "
					+ "chatlines "
					+ "where " + CHATLINE_CHAT_ID_COLUMN + " = " + CHAT_ID_COLUMN + " AND "
					+ ChatlineTable.Columns.MINE + "=0 AND "
					+ CHATLINE_TIMESTAMP_COLUMN + " > " + CHAT_LAST_READ_COLUMN + " AND "
					+ ChatTable.Columns.RALNEREX_ID + "=? )";

	/**
	 * The left join keeps a chat that has no newer lines as a single row. A chat with several
	 * lines newer than last_read_msg yields one row per such line, and only chats columns come
	 * back.
	 */
	static final String CHAT_BY_CONTACT_QUERY = "SELECT chats.* FROM chats"
			+ " LEFT JOIN chatlines"
			+ " ON "
			+ CHAT_ID_COLUMN + "=" + CHATLINE_CHAT_ID_COLUMN
			+ " AND " + CHATLINE_TIMESTAMP_COLUMN + " > " + CHAT_LAST_READ_COLUMN
			+ " WHERE "
			+ CHAT_BY_KEY_SELECTION;

	/**
	 * Selects chats columns only, so readChat finds no content or _count column and builds a
	 * session without a last line and with count 0.
	 */
	private static final String CHAT_BY_ID_QUERY = "SELECT * FROM chats WHERE " + CHAT_BY_ID_SELECTION;

	static final Long ZERO = 0L;

}
