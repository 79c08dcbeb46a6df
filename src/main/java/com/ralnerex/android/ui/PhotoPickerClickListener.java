package com.ralnerex.android.ui;

import android.view.View;

/**
 * Opens the photo picker from the chat's photo button, so the picked photo can be sent.
 */
final class PhotoPickerClickListener implements View.OnClickListener {
	final ChatActivity activity;

	PhotoPickerClickListener(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final void onClick(final View v) {
		ChatActivity.openPhotoPicker(activity);
	}
}
