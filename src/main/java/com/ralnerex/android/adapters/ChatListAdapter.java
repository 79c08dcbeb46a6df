package com.ralnerex.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.android.commons.RefreshCallback;
import com.ralnerex.android.commons.RefreshHelper;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.ui.ChatListActivity;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatListener;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;
import com.ralnerex.sdk.domain.chat.ChatSession;
import com.ralnerex.sdk.domain.contact.Contact;

/**
 * @see ChatListLoader
 */
public class ChatListAdapter extends CursorAdapter implements RefreshCallback, AccountListener, ChatListener, ContactListener {
    /**
     * Also serves as the log tag handed to the RefreshHelper.
     */
    public static final String TAG = ChatListAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private final ChatListActivity activity;
    private final ChatListLoader loader;
    final RefreshHelper refresher;

    /**
     * The adapter starts with no cursor and asks its loader to create one; rows appear once the
     * loader swaps a cursor in.
     */
    public ChatListAdapter(ChatListActivity activity) {
        super(activity, null, 0);
        this.activity = activity;
        this.loader = new ChatListLoader(this, activity, this);
        this.refresher = new RefreshHelper(TAG, this, 15, 1000);
        inflater = LayoutInflater.from(activity);
        loader.initLoader(null);
    }

    /**
     * The loader's item cache is cleared before the new cursor is installed, so positions of the
     * old cursor are not served from it.
     */
    @Override
    public Cursor swapCursor(Cursor cursor) {
        loader.clear();
        loader.preload(cursor, 10, 0, false);
        return super.swapCursor(cursor);
    }

    /**
     * Posted to the UI thread because the adapter may only notify its list from there.
     */
    @Override
    public void onRefresh() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public final RefreshHelper getRefresher() {
        return refresher;
    }

    /**
     * Account, chat and contact events do not repaint directly. They are recorded on the
     * refresher, which calls onRefresh.
     */
    @Override
    public void onAccountEvent(AccountEvent event) {
        switch ((AccountEvent.Type) event.getData()) {
            case IM_ACCOUNT_DISCONNECTED: {
                refresher.recordActivity();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onChatEvent(ChatEvent event) {
        if (event.getData() == ChatEvent.Type.MESSAGE_ARRIVED || event.getData() == ChatEvent.Type.BUZZ_ARRIVED) {
            refresher.recordActivity();
        } else if (event.getData() == ChatEvent.Type.SEND_MESSAGE_OK) {
            refresher.recordActivity();
        } else if (event.getData() == ChatEvent.Type.CURRENTCHAT_CHANGED) {
            refresher.recordActivity();
        } else if (event.getData() == ChatEvent.Type.CHATLIST_UPDATED) {
            refresher.recordActivity();
        }
    }
    
    @Override
    public void onContactEvent(ContactEvent event) {
        if (event.getData() == ContactEvent.Type.CONTACT_REMOVED || event.getData() == ContactEvent.Type.CONTACT_UPDATED) {
            refresher.recordActivity();
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Null while the cursor is invalid or absent. Otherwise the item comes from the loader's
     * cache, keyed by cursor and position.
     */
    @Override
    public Object getItem(int position) {
        return mDataValid && mCursor != null ? loader.fetch(getCursor(), position) : null;
    }

    /**
     * 1 for a ChatSession row and 0 for any other item. This must stay below getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        return (loader != null && loader.get(getCursor(), position, false) instanceof ChatSession) ? 1 : 0;
    }

    /**
     * This replaces CursorAdapter's own getView, so newView and bindView are not called from here.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!mDataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // The cursor is positioned before getItem so the loader reads the matching row.
        if (!mCursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        Object item = getItem(position);
        View view = null;
        if (item instanceof ChatSession) {
            ChatSession session = (ChatSession) item;
            view = bindChatRow(convertView, parent, session);
        } else {
            view = AndroidUtils.inflateOrReuse(inflater, convertView, parent, R.id.stub_chatlist_unnamed, R.layout.chat_row_unnamed);
        }
        return view;
    }

    /**
     * Two row layouts, matching the values returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // implemented as part of our getView()
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Reuses convertView when possible. The child views are looked up once and kept in the tag.
     */
    private View bindChatRow(View convertView, ViewGroup parent, ChatSession session) {
        View view = AndroidUtils.inflateOrReuse(inflater, convertView, parent, R.id.stub_chatlist, R.layout.chat_row);

        ChatRowHolder holder;
        if (view.getTag() == null) {
            holder = new ChatRowHolder();
            holder.avatar = (ImageView) view.findViewById(R.id.chat_row_icon);
            holder.statusIcon = (ImageView) view.findViewById(R.id.chat_row_status_icon);
            holder.nameText = (TextView) view.findViewById(R.id.chat_row_name);
            holder.previewText = (TextView) view.findViewById(R.id.chat_row_msg_preview);
            holder.timeText = (TextView) view.findViewById(R.id.chat_row_time);
            holder.unreadBadge = (TextView) view.findViewById(R.id.chat_row_count_leaf);
            view.setTag(holder);
        } else {
            holder = (ChatRowHolder) view.getTag();
        }

        // update name
        Contact contact = session.getContact();
        holder.nameText.setText(contact.getDisplayName());

        // update image
        holder.avatar.setImageBitmap(AppControl.getInstance2().getDataStore().getAvatarCache().get(contact.getDisplayPicture()));

        // update status icon
        final OnlineStatus status;
        // The contact's real status is shown only when this value is 2. Otherwise the icon shows
        // the contact as offline.
        if (contact.getAccount().getPriority() == 2) {
            status = contact.getStatus();            
        } else {
            status = OnlineStatus.OFFLINE;
        }
        final int statusIconId;
        switch (status) {
            case ONLINE:
            case CUSTOM:
                statusIconId = R.drawable.smallchatlist_sb_green;
                break;
            case BUSY:
            case CUSTOMBUSY:
                statusIconId = R.drawable.smallchatlist_sb_red;
                break;
            case OFFLINE:
            case HIDDEN:
                statusIconId = R.drawable.smallchatlist_sb_gray;
                break;
            default:
                // any other status is shown like away
                statusIconId = R.drawable.smallchatlist_sb_orange;
                break;
        }
        holder.statusIcon.setImageResource(statusIconId);

        // update preview
        ChatLine lastLine = session.getLastLine();
        if (lastLine != null) {
            // create snippet of message
            String previewText;
            // Attachments show a fixed read or unread text instead of their content, and outgoing
            // lines show a fixed string.
            if (lastLine instanceof Attachment) {
                if (lastLine.isMine()) {
                    previewText = activity.getString(R.string.chatlist_attachment_read);
                } else {
                    previewText = activity.getString(R.string.chatlist_attachment_unread);
                }
            } else if (lastLine.isBuzz()) {
                previewText = activity.getString(R.string.chatlist_voictstmy);
            } else {
                previewText = lastLine.getText();
            }
            holder.previewText.setText(previewText);
            // Read lines are drawn in the hint color and unread ones in black.
            holder.previewText.setTextColor(activity.getResources().getColor(
                    lastLine.isMine() ? R.color.hint : R.color.black));
            holder.previewText.setVisibility(View.VISIBLE);

            // update time                
            int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
            flags |= DateFormat.is24HourFormat(activity) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
            CharSequence relativeTimeText = DateUtils.getRelativeTimeSpanString(lastLine.getDate().getTime(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, flags);
            holder.timeText.setText(relativeTimeText);
        } else {
            // With no last line only the preview is hidden.
            holder.previewText.setVisibility(View.GONE);
        }

        // show unread count
        try {
            int unreadCount = session.getCount();
            // The badge is hidden when the count is 0.
            if (unreadCount != 0) {
                holder.unreadBadge.setText(String.valueOf(unreadCount));
                holder.unreadBadge.setVisibility(View.VISIBLE);
            } else {
                holder.unreadBadge.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
        }

        return view;
    }
}
