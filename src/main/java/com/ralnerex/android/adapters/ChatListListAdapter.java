package com.ralnerex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.R;
import com.ralnerex.android.control.Control;
import com.ralnerex.android.ui.ChatListActivity;
import com.ralnerex.sdk.android.control.events.AccountEvent;
import com.ralnerex.sdk.android.control.events.AccountEventListener;
import com.ralnerex.sdk.android.control.events.ChatEvent;
import com.ralnerex.sdk.android.control.events.ChatEventListener;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactEventListener;
import com.ralnerex.sdk.android.control.events.SingleInstanceEventListener;
import com.ralnerex.sdk.domain.account.OnlineStatus;
import com.ralnerex.sdk.domain.chat.Chat;
import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat rows come from chatList, a private copy of the caller's list, not from the list itself. The
 * copy is refreshed on the UI thread when a chat event arrives, so the list view never sees the
 * source list change mid-layout.
 */
public final class ChatListListAdapter extends BaseAdapter implements ContactEventListener, ChatEventListener,
		AccountEventListener, SingleInstanceEventListener {

	private ChatListActivity ownerActivity;

	private LayoutInflater inflater;

	private List<Chat> chats;
	/**
	 * Refilled only by updateList; every read goes through this copy under the adapter's lock.
	 */
	private List<Chat> chatList;

	public ChatListListAdapter(ChatListActivity ownerActivity, Context context, List<Chat> chats) {
		this.chats = chats;
		this.ownerActivity = ownerActivity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		chatList = new ArrayList<Chat>();
		updateList();
	}

	private synchronized void updateList() {
		chatList.clear();
		chatList.addAll(chats);
	}

	@Override
	public synchronized int getCount() {
		return this.chatList.size();
	}

	@Override
	public synchronized Object getItem(int position) {
		// A position past the end of the copy yields null instead of throwing, and getView then
		// returns null for that row.
		return position < chatList.size() ? this.chatList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Chat chat = (Chat) getItem(position);
		if (chat == null) {
			return null;
		}
		// A recycled view from another layout is not reused; a fresh chatlist_row is inflated
		// instead.
		if (convertView == null || convertView.getId() != R.id.chatlist_row) {
			convertView = inflater.inflate(R.layout.chatlist_row, parent, false);
		}
		// The contact's own status is shown only when its IM account's status is 2; otherwise the
		// row shows it as offline.
		final Contact c = chat.getContact();

		// Set presence icon
		final OnlineStatus onlineStatus = c.getIMAccount().getStatus() == 2 ? c.getStatus()
				: OnlineStatus.OFFLINE;
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		icon.setImageResource(ResourceUtils.getIconID(c.getIMAccount(), onlineStatus));
		// Set custom message, if any
		TextView customMessageView = (TextView) convertView.findViewById(R.id.custom_message);
		if (c.getCustomMessage() != null && !"".equals(c.getCustomMessage())) {
			customMessageView.setText(c.getCustomMessage());
			customMessageView.setVisibility(View.VISIBLE);
		} else {
			customMessageView.setVisibility(View.GONE);

		}
		// Set status text, if any
		final int statusNameID = ResourceUtils.getStatusName(onlineStatus);
		TextView statusView = (TextView) convertView.findViewById(R.id.status);
		if (statusNameID != 0) {
			statusView.setText("(" + ownerActivity.getString(statusNameID) + ")");
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.GONE);
		}

		TextView nameView = (TextView) convertView.findViewById(R.id.name);
		nameView.setText(c.getScreenName());

		TextView countView = (TextView) convertView.findViewById(R.id.new_count);
		// An IllegalStateException from Control is swallowed, so the count view keeps whatever
		// text and visibility the recycled row already had.
		try {
			if (Control.getInstance().getChatControl().getNewMessageCount(chat) != 0) {
				countView.setText("" + Control.getInstance().getChatControl().getNewMessageCount(chat));
				countView.setVisibility(View.VISIBLE);
			} else {
				countView.setVisibility(View.GONE);
			}
		} catch (IllegalStateException e) {

		}

		// Done, store the Chat as the row's tag
		convertView.setTag(chat);
		return convertView;
	}

	/*
	 * ChatEventListener interface
	 */
	@Override
	public void stateChanged(ChatEvent event) {
		ownerActivity.runOnUiThread(new Runnable() {

			public void run() {
				// The copy is refreshed for every chat event, but rows are redrawn only for the
				// types below.
				updateList();
				if (event.getType() == ChatEvent.Type.MESSAGE_ARRIVED || event.getType() == ChatEvent.Type.BUZZ_ARRIVED
						|| event.getType() == ChatEvent.Type.SEND_MESSAGE_OK
						|| event.getType() == ChatEvent.Type.CHATS_LOADED
						|| event.getType() == ChatEvent.Type.CURRENTCHAT_CHANGED
						|| event.getType() == ChatEvent.Type.CHATLIST_UPDATED) {
					notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Only removed or updated contacts redraw the rows; the chat copy is not refilled here.
	 */
	public void stateChanged(final ContactEvent event) {
		if (event.getType() == ContactEvent.Type.CONTACT_REMOVED
				|| event.getType() == ContactEvent.Type.CONTACT_UPDATED) {
			ownerActivity.runOnUiThread(new Runnable() {

				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void stateChanged(AccountEvent event) {
		// A disconnect only redraws the rows; getView then shows that account's contacts as
		// offline.
		AccountEvent.Type eventType = (AccountEvent.Type) event.getType();
		switch (eventType) {
		case IM_ACCOUNT_DISCONNECTED:
			ownerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChatListListAdapter.this.notifyDataSetChanged();
				}
			});
			break;
		}
	}
}
