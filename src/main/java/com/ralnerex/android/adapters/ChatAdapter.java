/*
 * Feeds a chat list with the lines of one contact: rows from a history cursor come first, then
 * lines sent since that cursor was loaded. getCount and getMessage split positions at the cursor's
 * row count. Positions below it are read through ChatCursorHelper's cache, and higher ones index
 * sentMessages; both are guarded by the helper's lock. Chat and contact events either append a
 * sent line and notify at once, or record activity on a throttled RefreshHelper whose onRefresh
 * callback posts NotifyRunnable to the UI thread. swapCursor empties sentMessages whenever a new
 * cursor arrives, and clears the whole cache after requestRefresh.
 */
package com.ralnerex.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.commons.RefreshCallback;
import com.ralnerex.android.commons.RefreshHelper;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.PhotoCache;
import com.ralnerex.android.emoticons.EmoticonManager;
import com.ralnerex.android.persist.ChatStore;
import com.ralnerex.android.ui.ChatActivity;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ChatAdapter alternates between db-backed and volatile datastore as well
 */
public class ChatAdapter extends CursorAdapter implements RefreshCallback {

    /**
     * Also the prefix of both refresh helpers' tags.
     */
    public static final String logTag = ChatAdapter.class.getSimpleName();
    private static final String dataTransferTag = logTag + "-DataTransfer";
    private static final String msgUpdateTag = logTag + "-`MsgUpdate";
    /**
     * 24-hour clock, e.g. a line sent at 2:05 pm shows "14:05".
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Static, so one default avatar is shared by every adapter; it is built on the first null
     * query and never cleared by clearAvatars.
     */
    private static Bitmap defaultAvatar; // generic avatar, scaled down
    /**
     * One listener serves every row's attachment, retry and action views; it decides what to do
     * from the clicked view's id and tag.
     */
    private final View.OnClickListener rowClickListener;

    final Contact contact;
    final ChatActivity activity;
    private final LayoutInflater inflater;
    final AppControl controller;

    // lines sent since the cursor was loaded, shown after the cursor rows
    final List<ChatLine> sentMessages;

    private Bitmap peerAvatar;
    private Bitmap selfAvatar;

    // loads and caches the chat lines read from the cursor
    final ChatCursorHelper cursorHelper;
    /**
     * Throttles refreshes for new or updated lines and avatar changes; it is built like
     * dataTransferTask except for its last argument, 500 instead of 3000.
     */
    final RefreshHelper msgUpdateTask;

    // throttles refreshes caused by data transfers
    private final RefreshHelper dataTransferTask;

    /**
     * @param contextActivity the containing activity
     * @param contact         the friend we're chatting with
     * @param controller      the control layer
     */
    public ChatAdapter(final ChatActivity contextActivity, final Contact contact, final AppControl controller) {
        // No cursor yet, and flags 0, so CursorAdapter registers no content observer of its own;
        // the first cursor arrives through swapCursor.
        super(contextActivity, null, 0);
        this.rowClickListener = new RowClickListener(this);
        this.activity = contextActivity;
        this.controller = controller;
        // The adapter is passed twice: once as ChatAdapter for its fields, once as the
        // CursorAdapter the base cache works with.
        this.cursorHelper = new ChatCursorHelper(this, contextActivity, this);
        this.dataTransferTask = new RefreshHelper(dataTransferTag, this, 15, 3000);
        this.msgUpdateTask = new RefreshHelper(msgUpdateTag, this, 15, 500);

        this.inflater = LayoutInflater.from(contextActivity);
        this.sentMessages = new ArrayList<ChatLine>(10);
        this.contact = contact;
        // Called last, so that contact, controller and sentMessages, read by createCursor and
        // swapCursor, are already set.
        this.cursorHelper.initLoader(null);
    }

    // peer and self avatars are scaled down (26x26)
    private synchronized Bitmap loadAvatar(final String query, final boolean isSelf) {
        try {
            final PhotoCache app = this.controller.getDataStore();
            if (null == query) {
                if (null == defaultAvatar) {
                    defaultAvatar = scaleAvatar(app.getFullImageCache().getBitmap());
                }
                return ChatAdapter.defaultAvatar;
            }

            if (isSelf) {
                if (null == this.selfAvatar) {
                    this.selfAvatar = scaleAvatar(app.getFullImageCache().getBitmap(query));
                }
                return this.selfAvatar;
            }

            if (null == this.peerAvatar) {
                this.peerAvatar = scaleAvatar(app.getFullImageCache().getBitmap(query));
            }
            return this.peerAvatar;
        } catch (final IllegalStateException ise) {
            // defaultAvatar stays null until a null query has built it, so this fallback can
            // return null.
            return ChatAdapter.defaultAvatar;
        }
    }

    synchronized void setPeerAvatar(final Bitmap avatar) {
        this.peerAvatar = avatar;
    }

    synchronized void setSelfAvatar(final Bitmap avatar) {
        this.selfAvatar = avatar;
    }

    /**
     * Layouts without an avatar view leave holder.avatar null, so those rows skip avatar binding.
     */
    private void bindAvatar(final RowViewHolder holder, final boolean isSelf) {
        if (null == holder.avatar) {
            return;
        }

        final Contact contact = this.contact;
        // The same two keys, user id for self and display picture for the peer, are what
        // onContactChanged matches to decide which slot to clear.
        final String alias = isSelf ? contact.getAccount().getUserId() : contact.getDisplayPicture();
        final Bitmap avatar = this.loadAvatar(alias, isSelf);
        holder.avatar.setImageBitmap(avatar);
    }

    /**
     * Draws the whole source into a 26x26 ARGB_8888 bitmap with filtering and without keeping the
     * aspect ratio, so a 100x50 source is stretched to a square.
     */
    private static Bitmap scaleAvatar(final Bitmap unscaledAvatar) {
        final Bitmap scaledAvatar = Bitmap.createBitmap(26, 26, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(scaledAvatar);
        final Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(unscaledAvatar, null, new Rect(0, 0, 26, 26), paint);
        return scaledAvatar;
    }

    /**
     * Cursor positions come from the cache; the positions after them index sentMessages. For
     * example, with 20 cursor rows and 2 sent lines, position 21 returns sentMessages.get(1), and
     * position 22 or an invalid cursor throws IllegalStateException.
     */
    public final ChatLine getMessage(final int position) {
        synchronized (this.cursorHelper.getLock()) {
            if (!mDataValid || mCursor == null) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            final int cursorCount = mCursor.getCount();
            if (position < cursorCount) {
                return (ChatLine) this.cursorHelper.fetch(this.getCursor(), position);
            }
            if (position < this.getCount()) {
                return this.sentMessages.get(position - cursorCount);
            }
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
    }

    /**
     * Synchronized on the adapter, like the avatar methods; after this, recordActivity calls on
     * either helper go to stopped helpers.
     */
    public final synchronized void stopTasks() {
        this.dataTransferTask.stop();
        this.msgUpdateTask.stop();
    }

    /**
     * Only four event types are acted on. A successful send is appended to sentMessages and
     * notified at once under the lock, so getCount already includes it; the other three only
     * record activity. A MESSAGE_ARRIVED for this contact is also passed to conversation control
     * while the chat is visible and ready, unless the line's type is 5.
     */
    public final void onChatEvent(final ChatEvent chatEvent) {
        final ChatEvent.Type data = (ChatEvent.Type) chatEvent.getData();
        if (data != ChatEvent.Type.MESSAGE_ARRIVED && data != ChatEvent.Type.BUZZ_ARRIVED && data != ChatEvent.Type.SEND_MESSAGE_OK && data != ChatEvent.Type.CHATLINE_UPDATED) {
            return;
        }

        if (data == ChatEvent.Type.SEND_MESSAGE_OK) {
            synchronized (this.cursorHelper.getLock()) {
                final ChatLine message = chatEvent.getMessage();
                this.sentMessages.add(message);
                this.onRefresh();
            }
        } else {
            this.msgUpdateTask.recordActivity();
        }

        final Object chatToProcess = chatEvent.getExtra();
        // An extra that is not a ChatSession, including null, counts as this contact.
        final boolean sameContact = chatToProcess instanceof ChatSession ? ((ChatSession) chatToProcess).getContact().equals(this.contact) : true;
        if (this.activity.isChatVisible() && this.activity.isReadyToShow() && ChatEvent.Type.MESSAGE_ARRIVED.equals(data) && sameContact) {
            final ChatLine message = chatEvent.getMessage();
            if (message.getType() != 5) {
                this.controller.getConversationControl().handleIncomingMessage(message);
            }
        }
    }

    /**
     * Ignored until the cursor is valid. A change to the peer's display picture or the own user id
     * clears that avatar slot on the UI thread, and the clearing runnable then schedules a
     * refresh; any other alias only schedules a refresh.
     */
    public final void onContactChanged(final String changedAlias) {
        final Contact contact = this.contact;
        if (!mDataValid || changedAlias == null || contact == null) {
            return;
        }

        if (changedAlias.equals(contact.getDisplayPicture())) {
            this.activity.runOnUiThread(new ClearPeerAvatarRunnable(this));
        } else if (changedAlias.equals(contact.getAccount().getUserId())) {
            this.activity.runOnUiThread(new ClearSelfAvatarRunnable(this));
        } else {
            this.msgUpdateTask.recordActivity();
        }
    }

    public final synchronized void clearAvatars() {
        this.peerAvatar = this.selfAvatar = null;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // rows are bound in getView
    }


    /**
     * Called by both RefreshHelpers and by onChatEvent, possibly off the UI thread, so
     * notifyDataSetChanged is posted to the UI thread.
     */
    @Override
    public final void onRefresh() {
        this.activity.runOnUiThread(new NotifyRunnable(this));
    }

    public final RefreshHelper getMsgUpdateTask() {
        return this.msgUpdateTask;
    }

    public final RefreshHelper getDataTransferTask() {
        return this.dataTransferTask;
    }

    /**
     * Only sets the flag. The next swapCursor then empties the pending list, sentMessages and the
     * cache, and preloads with oldCount 0; clear() resets the flag.
     */
    public final void requestRefresh() {
        this.cursorHelper.setReloading();
    }

    /**
     * Sent lines count only while a cursor exists; with no cursor the count is 0, even if
     * sentMessages holds lines.
     */
    @Override
    public int getCount() {
        synchronized (this.cursorHelper.getLock()) {
            return null != this.getCursor() ? this.getCursor().getCount() + this.sentMessages.size() : 0;
        }
    }

    @Override
    public Object getItem(final int position) {
        return this.getMessage(position);
    }

    /**
     * The id is the position itself, or 0 when the cursor is invalid or the row cannot be reached.
     */
    @Override
    public long getItemId(final int position) {
        synchronized (this.cursorHelper.getLock()) {
            if (!mDataValid || mCursor == null) {
                return 0;
            }
            final int cursorCount = mCursor.getCount();
            if (position < cursorCount) {
                if (mCursor.moveToPosition(position)) {
                    return position;
                }
                return 0;
            }
            if (position < this.getCount()) {
                if (null != this.sentMessages.get(position - cursorCount)) {
                    return position;
                }
                return 0;
            }
            return 0;
        }
    }

    /**
     * Matches getItemViewType: 0 for items that are not ChatLines, 1 for delivered lines, 2 for
     * own lines, 3 for all other lines.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(final int position) {
        final int type = super.getItemViewType(position);
        if (type != -2) {
            if (null != this.cursorHelper) {
                // The type comes from the line cached at this position; if the cache holds no
                // ChatLine there, the type is 0.
                final Object obj = this.cursorHelper.get(this.getCursor(), position, false);
                if (obj instanceof ChatLine) {
                    return ((ChatLine) obj).isMine() ? 2 : ((ChatLine) obj).isDelivered() ? 1 : 3;
                }
                return 0;
            }
            return 0;
        }
        return type;
    }

    /**
     * Chooses a lane layout from the line's own and delivered flags, reuses convertView when it
     * suits that lane, and builds or reuses a RowViewHolder. It then fills either the text or the
     * attachment widgets, and finally decides whether the time is shown.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        final Object line = this.getMessage(position);
        if (!(line instanceof ChatLine)) {
            return AndroidUtils.inflateOrReuse(this.inflater, convertView, parent, R.id.is_reusable_tag, R.layout.chat_status_line);
        }

        final ChatLine chatLine = (ChatLine) line;
        final int laneLayout, laneTag;

        if (chatLine.isMine()) { // right
            laneLayout = R.layout.chat_row_right;
            laneTag = R.id.is_read_tag;
        } else if (chatLine.isDelivered()) { // center
            laneLayout = R.layout.chat_row_center;
            laneTag = R.id.is_delivered_tag;
        } else { // left
            laneLayout = R.layout.chat_row_left;
            laneTag = R.id.not_delivered_tag;
        }

        // Each lane passes its own tag id along with its layout.
        final View row = AndroidUtils.inflateOrReuse(this.inflater, convertView, parent, laneTag, laneLayout);
        RowViewHolder holder;
        // The holder is made once per inflated row. Attachment and retry listeners are set without
        // a null check, so every lane layout needs those two views; the action view is optional.
        if (null == row.getTag()) {
            holder = new RowViewHolder();
            holder.avatar = (ImageView) row.findViewById(R.id.avatar);
            holder.messageText = (TextView) row.findViewById(R.id.message);
            holder.attachmentImage = (ImageView) row.findViewById(R.id.attachment_body);
            holder.retryButton = (ImageView) row.findViewById(R.id.retry);
            holder.actionText = (TextView) row.findViewById(R.id.megavibe_action);
            holder.overlay = row.findViewById(R.id.overlay);
            holder.progressBar = (ProgressBar) row.findViewById(R.id.progress_bar);
            holder.timeText = (TextView) row.findViewById(R.id.time);

            row.setTag(holder);
            holder.attachmentImage.setOnClickListener(this.rowClickListener);
            holder.retryButton.setOnClickListener(this.rowClickListener);
            // additional click listener for megavibe
            if (null != holder.actionText) {
                holder.actionText.setOnClickListener(this.rowClickListener);
            }
        } else {
            holder = (RowViewHolder) row.getTag();
        }

        // Buzz lines without text get a generated text written back into the line, so it is
        // built only once.
        if (null == chatLine.getText() && chatLine.isBuzz()) {
            // Own buzz: "<buzz> <vibe shown>"; a peer buzz uses the contact's name instead of the
            // buzz string.
            if (chatLine.isMine()) {
                chatLine.setMessage(this.activity.getString(R.string.buzz) + " " + this.activity.getString(R.string.message_vibe_shown));
            } else {
                chatLine.setMessage(contact.getName() + " " + this.activity.getString(R.string.message_vibe_shown));
            }
        }
        // own and peer rows show an avatar, center rows always show the time
        if (chatLine.isMine()) {
            this.bindAvatar(holder, true);
        } else if (chatLine.isDelivered()) {
            // Center rows always get their time here; the time check below may write the same
            // value again.
            holder.timeText.setText(ChatAdapter.timeFormat.format(chatLine.getDate()));
        } else {
            this.bindAvatar(holder, false);
        }

        // Overlay colour starts as translucent white, argb(100,255,255,255). Type -1 turns it red,
        // argb(70,255,0,0). Types -1 and 1 always show it, type 2 shows it only while the url is
        // not downloading, and any other type hides it.
        if (chatLine instanceof Attachment) {

            final Attachment attachment = (Attachment) chatLine;

            // configure the overlay
            final View overlay = holder.overlay;
            int overlayVisibility = View.GONE;
            int alpha = 100, green = 255, blue = 255;
            switch (attachment.getType()) {
                case -1: // red overlay
                    alpha = 70;
                    green = 0;
                    blue = 0;
                    overlayVisibility = View.VISIBLE;
                    break;
                case 1:
                    overlayVisibility = View.VISIBLE;
                    break;
                case 2:
                    if (!this.isDownloading(attachment.getUrl())) {
                        overlayVisibility = View.VISIBLE;
                    }
                    break;
                default: // no overlay
                    break;
            }

            overlay.setVisibility(overlayVisibility);
            overlay.setBackgroundColor(Color.argb(alpha, 255, green, blue));

            final PhotoCache app = this.controller.getDataStore();
            // Resets progress and retry to hidden, so the transfer status below alone decides
            // whether they show.
            bindRowVisibility(holder, true);
            final Bitmap thumbnail = app.getThumbnailCache().getBitmap(attachment.getUrl());
            // With no thumbnail cached, a placeholder is shown at the thumbnail's minimum size, so
            // the row keeps its size until the thumbnail arrives.
            if (thumbnail != null) {
                holder.attachmentImage.setImageBitmap(thumbnail);
            } else {
                final int thumbWidth = this.controller.getDataStore().getThumbnailWidth();
                final int thumbHeight = this.controller.getDataStore().getThumbnailHeight();
                holder.attachmentImage.setMinimumWidth(thumbWidth);
                holder.attachmentImage.setMinimumHeight(thumbHeight);
                holder.attachmentImage.setImageResource(R.drawable.image_placeholder);
            }

            // The transfer status is keyed by url; without a url, by the message id as text, e.g.
            // id 42 gives "42".
            final String key = null != attachment.getUrl() ? attachment.getUrl() : attachment.getMessageId() + "";
            final int percentage = app.getStatusTracker().getStatus(key);
            // A negative status means no tracked transfer. Otherwise the progress bar shows the
            // percentage, and the retry view is tagged with the attachment so RowClickListener can
            // cancel its download.
            if (percentage < 0) {
                holder.retryButton.setVisibility(View.GONE);
                holder.retryButton.setTag(null);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(percentage);
                holder.retryButton.setVisibility(View.VISIBLE);
                holder.retryButton.setTag(attachment);
            }
            // RowClickListener reads this tag to open or download the image.
            holder.attachmentImage.setTag(attachment);
        } else {
            bindRowVisibility(holder, false);
            // Emoticons are chosen by the contact account's type.
            holder.messageText.setText(EmoticonManager.forType(contact.getAccount().getType()).toSpannable(chatLine.getText()));
        }
        if (null != holder.actionText) {
            // Only type -1 lines show the action view; it is tagged with the line for the shared
            // click listener.
            if (-1 == chatLine.getType()) {
                holder.actionText.setVisibility(View.VISIBLE);
                holder.actionText.setTag(chatLine);
            } else {
                holder.actionText.setVisibility(View.GONE);
            }
        }

        // show the time on the first line and after a pause of more than five minutes
        boolean displayTime = false;
        // The previous line is read from the cache. If it is null the time is shown. For example,
        // 10:00:00 followed by 10:05:01 is a 301000 ms gap, more than 300000, so the time is
        // shown; a gap of exactly five minutes is not.
        final Object prevLine = this.cursorHelper.get(this.getCursor(), position - 1, false);
        if (null == prevLine) {
            displayTime = true;
        } else if (prevLine instanceof ChatLine) {
            final long delta = chatLine.getDate().getTime() - ((ChatLine) prevLine).getDate().getTime();
            displayTime = delta > 300000L;
        }
        if (displayTime) {
            holder.timeText.setText(ChatAdapter.timeFormat.format(chatLine.getDate()));
        }
        // Center-lane lines (not own, delivered) keep their time visible even without a gap; other
        // rows hide the text view, and any recycled text stays in it hidden.
        holder.timeText.setVisibility(displayTime || (!chatLine.isMine() && chatLine.isDelivered()) ? View.VISIBLE : View.GONE);
        return row;
    }

    /**
     * Switches between the text and attachment views and always hides progress and retry; getView
     * shows those two again when a transfer is tracked.
     */
    private static void bindRowVisibility(final RowViewHolder holder, final boolean isAttachment) {
        holder.messageText.setVisibility(isAttachment ? View.GONE : View.VISIBLE);
        holder.attachmentImage.setVisibility(isAttachment ? View.VISIBLE : View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.retryButton.setVisibility(View.GONE);
    }

    /**
     * Shared by getView's overlay choice and RowClickListener's decision between opening and
     * downloading.
     */
    boolean isDownloading(final String fileId) {
        return this.controller.getDataStore().isDownloading(fileId);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return null;
    }

    /**
     * Under the lock there are three cases. While reloading, the pending list, sentMessages and
     * cache are emptied and the old count is 0. With a new cursor, sentMessages is emptied,
     * pending lines are re-read, and the old cursor's count is passed on. With a null cursor and
     * no reload, preload gets 0 and 0.
     */
    @Override
    public Cursor swapCursor(final Cursor newCursor) {
        final Cursor oldCursor = this.getCursor();
        synchronized (this.cursorHelper.getLock()) {
            int maxPos = 0;
            int oldCount = 0;
            if (this.cursorHelper.isReloading()) {
                this.cursorHelper.pendingPositions.clear();
                this.sentMessages.clear();
                this.cursorHelper.clear();
                maxPos = null != newCursor ? newCursor.getCount() - 1 : 0;
            } else if (null != newCursor) {
                this.sentMessages.clear();
                // pending lines that are no longer pending get cached again
                for (final Iterator<Integer> iterator = this.cursorHelper.pendingPositions.iterator(); iterator.hasNext(); ) {
                    final int pos = iterator.next();
                    final ChatLine line = ChatStore.readChatLineAt(newCursor, pos);
                    // A line whose type is no longer 1 is cached again and leaves the pending
                    // list. Because put adds positions only for type 1, it never changes the list
                    // during this iteration; lines still of type 1 stay pending.
                    if (null != line && line.getType() != 1) {
                        this.cursorHelper.put(pos, line);
                        iterator.remove();
                    }
                }
                maxPos = newCursor.getCount() - 1;
                if (null != oldCursor) {
                    oldCount = oldCursor.getCount();
                }
            }
            this.cursorHelper.preload(newCursor, maxPos, oldCount, false);
            return super.swapCursor(newCursor);
        }
    }
}
