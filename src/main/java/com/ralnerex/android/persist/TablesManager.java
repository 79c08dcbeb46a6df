/*
 * Names the columns of the media_attachment, chats and chatlines tables as enums whose toString
 * gives the lower-case SQL name, and creates the media_attachment table. The other classes in the
 * package build SQL from these names.
 */
package com.ralnerex.android.persist;

import android.database.sqlite.SQLiteDatabase;

import java.util.Locale;

class TablesManager {
	static final String tag = TablesManager.class.getSimpleName();

	final static class MediaAttachmentTable {

		static void createTable(final SQLiteDatabase db) {
			// Declaring media_id as INTEGER PRIMARY KEY makes it SQLite's rowid alias.
			final String sql = "CREATE TABLE media_attachment (" + Columns.MEDIA_ID.toString()
					+ " INTEGER PRIMARY KEY," + Columns.MEDIA_URL.toString() + " TEXT, " + Columns.CONTENT_TYPE.toString() + " TEXT" + ");";

			db.execSQL(sql);
		}

		static enum Columns {

			MEDIA_ID, MEDIA_URL, CONTENT_TYPE;

			@Override
			public String toString() {
				return name().toLowerCase(Locale.ENGLISH);
			}

		}

	}

	final static class ChatTable {

		static enum Columns {

			CHAT_ID, RALNEREX_ID, CONTACT_USERID, NETWORK, ACCOUNT, LAST_READ_MSG, LAST_SCREEN;

			@Override
			public String toString() {
				return name().toLowerCase(Locale.ENGLISH);
			}

		}

	}

	final static class ChatlineTable {

		static enum Columns {

			CHATLINE_ID, CHAT_ID, MINE, OFFLINE, BUZZ, VERIFIED, TIMESTAMP, CONTENT, MEDIA_ID, STATUS, MSG_ID;

			@Override
			public String toString() {
				return name().toLowerCase(Locale.ENGLISH);
			}

		}

	}

}
