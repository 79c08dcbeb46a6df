/*
 * Supplies ChatAdapter's cursor and item cache. createCursor asks conversation control for the
 * contact's history, and loadItem reads the ChatLine at a position. notifyChanged turns change
 * notices into throttled refreshes on the adapter's msgUpdateTask. Lines cached with type 1 are
 * also recorded in pendingPositions, for swapCursor to re-read against the next cursor.
 * setReloading makes the next swap clear everything, and clear resets the flag.
 */
package com.ralnerex.android.adapters;

import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;

import com.ralnerex.android.commons.cursor.CursorCache;
import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.sdk.domain.chat.ChatLine;

import java.util.ArrayList;
import java.util.List;

final class ChatCursorHelper extends CursorCache {

  final ChatAdapter adapter2;
  final List<Integer> pendingPositions;
  /**
   * Volatile, because requestRefresh sets it and swapCursor reads it, possibly on different
   * threads.
   */
  private volatile boolean reloading;

  public ChatCursorHelper(final ChatAdapter adapter, final FragmentActivity activity, final CursorAdapter cursorAdapter) {
    super(activity, cursorAdapter);
    this.adapter2 = adapter;
    this.pendingPositions = new ArrayList<Integer>();
  }

  @Override
  protected final Object loadItem(final Cursor cursor, final int position) {
    return null != cursor ? ChatStore.readChatLineAt(cursor, position) : null;
  }

  public final void put(final int position, final ChatLine chatLine) {
    super.put(position, chatLine);
    // pending lines are re-read when the next cursor is swapped in
    if (chatLine.getType() == 1) {
      // Positions are added under the same lock field guarding swapCursor's iteration; a position
      // cached twice while type 1 is listed twice.
      synchronized (this.adapter2.cursorHelper.lock) {
        this.adapter2.cursorHelper.pendingPositions.add(position);
      }
    }
  }

  @Override
  public final void put(final int position, final Object item) {
    put(position, (ChatLine) item);
  }

  public final boolean isReloading() {
    return reloading;
  }

  @Override
  public final void clear() {
    super.clear();
    this.reloading = false;
  }

  @Override
  protected final Cursor createCursor() {

    final Cursor cursor;
    // Without a contact there is no cursor, so the adapter stays empty.
    if (this.adapter2.contact != null) {
      cursor = this.adapter2.controller.getConversationControl().getChatHistory(this.adapter2.contact);
    } else {
      cursor = null;
    }
    return cursor;
  }

  @Override
  protected final Uri getNotificationUri() {
    return ChatStore.chatUriFor(this.adapter2.contact);
  }

  public final void setReloading() {
    this.reloading = true;
  }

  @Override
  public final void notifyChanged() {
    this.adapter2.msgUpdateTask.recordActivity();
  }
}
