/*
 * Supplies the chat list as a cached cursor. It gets the cursor from the conversation control and
 * reads each row into a chat through ChatStore. It watches ChatStore's content URI for changes,
 * and it passes change notices to the chat adapter's refresher instead of reloading directly.
 */
package com.ralnerex.android.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;

import com.ralnerex.android.commons.cursor.CursorCache;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.persist.ChatStore;

final class ChatListLoader extends CursorCache {

    /**
     * Kept so that notifyChanged can reach this adapter's refresher.
     */
    final ChatListAdapter chatAdapter;

    public ChatListLoader(ChatListAdapter chatAdapter, FragmentActivity activity, CursorAdapter adapter) {
        super(activity, adapter);
        this.chatAdapter = chatAdapter;
    }

    @Override
    protected Object loadItem(Cursor cursor, int position) {
        // A null cursor gives a null item, and no read is attempted.
        return cursor != null ? ChatStore.readChat(cursor, position) : null;
    }

    @Override
    protected Cursor createCursor() {
        return AppControl.getInstance2().getConversationControl().getChatList();
    }

    @Override
    protected Uri getNotificationUri() {
        return ChatStore.getContentUri();
    }

    /**
     * Overridden to defer to the adapter's RefreshHelper
     * @see RefreshHelper
     */
    @Override
    public void notifyChanged() {
        chatAdapter.refresher.recordActivity();
    }

}
