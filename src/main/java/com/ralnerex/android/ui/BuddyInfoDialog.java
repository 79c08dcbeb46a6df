/*
 * Shows one contact's details (display name, user ID, status message, level, status icon and
 * avatar) with block, send-file and voice controls whose click listener the caller supplies.
 * setContact stores the contact and calls refresh, which fills the views and registers the dialog
 * for contact events and full-image cache updates; dismiss unregisters both. Contact and cache
 * callbacks do not touch views directly. Instead they post BuddyInfoRefreshTask,
 * BuddyInfoUpdateTask, BlockFailTask or UnblockFailTask to the activity's UI thread. Saved state
 * keeps enough names to look the contact up again on restore.
 */
package com.ralnerex.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnerex.android.FlurryLogger;
import com.ralnerex.android.FlurryLogger.EventType;
import com.ralnerex.android.R;
import com.ralnerex.android.commons.cache.bitmap.CacheObserver;
import com.ralnerex.android.control.AppControl;
import com.ralnerex.android.control.ControlStateException;
import com.ralnerex.android.ui2.StatusIcons;
import com.ralnerex.sdk.android.control.events.ContactEvent;
import com.ralnerex.sdk.android.control.events.ContactListener;
import com.ralnerex.sdk.domain.account.im.IMAccount;
import com.ralnerex.sdk.domain.contact.Contact;

public final class BuddyInfoDialog extends Dialog implements CacheObserver, ContactListener {
        
	private Contact contact;
	/**
	 * Package-private so BlockFailTask and UnblockFailTask can reset its checked state after a
	 * failed request.
	 */
	final ToggleButton blockToggle;
	private final ImageView avatarView, typeIcon;
	private final TextView statusView, nameView, userIdView, levelView;
	private final Activity activity;

	/**
	 * One listener receives clicks from the block toggle, the send-file button and the voice
	 * button, so it must tell them apart by view.
	 */
	public BuddyInfoDialog(final Activity parentActivity, final View.OnClickListener listener) {
		super(parentActivity);
		activity = parentActivity;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_buddy_info);
		avatarView = (ImageView) findViewById(R.id.avatarImageView);
		statusView = (TextView) findViewById(R.id.buddyInfoTitle);
		nameView = (TextView) findViewById(R.id.buddyDisplayNameView);
		userIdView = (TextView) findViewById(R.id.buddyUserIDView);
		levelView = (TextView) findViewById(R.id.buddyStatusView);
		typeIcon = (ImageView) findViewById(R.id.buddyInfoTypeView);
		blockToggle = (ToggleButton) findViewById(R.id.buddyInfoBlockToggleButton);
		blockToggle.setOnClickListener(listener);
		findViewById(R.id.sendFileButton).setOnClickListener(listener);
		findViewById(R.id.voiceCallButton).setOnClickListener(listener);

	}


	/**
	 * Does nothing until a contact is set; listener registration runs on every refresh, including
	 * refreshes triggered by events.
	 */
	final void refresh() {
		if (contact != null) {
			
			AppControl.getInstance().getContactControl().addContactListener(this);
			AppControl.getInstance().getDataStore().getFullImageCache().addListener(this);
			String status = contact.getStatusMessage();
			// A null or whitespace-only status message hides the row instead of showing a blank
			// line.
			if (status == null || status.trim().equals("")) {
				statusView.setVisibility(View.GONE);
			} else {
				statusView.setVisibility(View.VISIBLE);
				statusView.setText(contact.getStatusMessage());
			}
			nameView.setText(contact.getDisplayName());
			userIdView.setText(contact.getName());
			avatarView.setImageBitmap(
					AppControl.getInstance().getDataStore().getFullImageCache().getBitmap(contact.getDisplayPicture()));
			final int textId = StatusIcons.getStatusLabelId(contact.getStatus());
			levelView.setText(textId);
			typeIcon.setImageResource(
					StatusIcons.getAccountStatusIcon(contact.getAccount(), contact.getStatus()));
			final View fileTransferView = findViewById(R.id.buddyInfoFileTransferRow);
			final View voiceView = findViewById(R.id.buddyInfoVoiceRow);
			final View blockView = findViewById(R.id.buddyInfoBlockRow);

			//make sure it's possible to do file transfers
			if (contact.getAccount().supportsFileTransfer()) {
				fileTransferView.setVisibility(View.VISIBLE);
			} else {
				fileTransferView.setVisibility(View.GONE);
			}
			//make sure it's possible to do voice
			if (contact.getAccount().supportsVoice()) {
				voiceView.setVisibility(View.VISIBLE);
			} else {
				voiceView.setVisibility(View.GONE);
			}
			blockToggle.setChecked(contact.isBlocked());

			//only allow blocking if it's possible
			if (contact.getAccount().getPriority() == 2) {
				findViewById(R.id.sendFileButton).setEnabled(true);
				blockToggle.setEnabled(true);
				blockView.setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.sendFileButton).setEnabled(false);
				blockToggle.setEnabled(false);
				blockView.setVisibility(View.GONE);
			}
		}
	}

	public final Contact getContact() {
		return contact;
	}

	public final void onContactEvent(final ContactEvent event) {
		// Only events whose extra is this exact contact object (reference equality, not equals)
		// are handled; all other event types are ignored.
		if (contact != null && contact == event.getExtra()) {
			if (event.getType().equals(ContactEvent.Type.CONTACT_UPDATED)) {
				activity.runOnUiThread(new BuddyInfoRefreshTask(this));
			} else if (event.getType().equals(ContactEvent.Type.CONTACT_BLOCK_FAIL)) {
				activity.runOnUiThread(new BlockFailTask(this));
			} else if (event.getType().equals(ContactEvent.Type.CONTACT_UNBLOCK_FAIL)) {
				activity.runOnUiThread(new UnblockFailTask(this));
			}
		}
	}

	public final void setContact(final Contact contact) {
		this.contact = contact;
		refresh();
	}

	@Override
	public final void onPut(final String alias) {
		// Refreshes only when the cached alias is this contact's display picture, so the avatar is
		// reloaded from the cache.
		if (contact != null && alias.equals(contact.getDisplayPicture())) {
			activity.runOnUiThread(new BuddyInfoUpdateTask(this));
		}
	}

	@Override
	public final void onRemove(final String alias) {
	}
	
	@Override
	public final void dismiss() {
		// Listeners are removed before the superclass dismiss; a ControlStateException is caught
		// so the dialog still closes.
		try {
			AppControl.getInstance().getContactControl().removeContactListener(this);
			AppControl.getInstance().getDataStore().getFullImageCache().removeListener(this);
		} catch (ControlStateException e) {
			
		}
		super.dismiss();
	}

	@Override
	public final void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Looks up the account by network and user ID, then the contact by alias within that
		// account; setContact then refreshes the views.
		if (savedInstanceState != null) {
			final String myAccountName = savedInstanceState.getString("BIF_ACCOUNT_USER");
			final String networkId = savedInstanceState.getString("BIF_ACCOUNT_NETWORK");
			final IMAccount account = AppControl.getInstance().getAccountControl().getAccountByName(networkId, myAccountName);
			final String contactAlias = savedInstanceState.getString("BIF_CONTACT_USERID");
			final Contact bifContact = AppControl.getInstance().getContactControl().getGroupController().getContactByAccount(contactAlias, account);
			setContact(bifContact);
		}
	}

	@Override
	public final Bundle onSaveInstanceState() {
		final Bundle state = super.onSaveInstanceState();
		// A contact must be set; these three keys are exactly the ones onRestoreInstanceState
		// reads back.
		state.putString("BIF_ACCOUNT_USER", contact.getAccount().getUserId());
		state.putString("BIF_ACCOUNT_NETWORK", contact.getAccount().getNetworkName());
		state.putString("BIF_CONTACT_USERID", contact.getName());
		return state;
	}
	
	/*
	 * Flurry
	 */
	
	@Override
	protected final void onStart() {
		super.onStart();
		FlurryLogger.getInstance().logEvent(EventType.DLG_BUDDY_INFO);
		
	}
}
