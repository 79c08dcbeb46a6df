package com.ralnerex.android.ui;

import android.content.Intent;
import android.util.Log;

import com.ralnerex.android.attachment.FileDataDescriptor;
import com.ralnerex.sdk.android.control.ChatController;

import java.io.File;
import java.util.UUID;

final class AttachmentSendTask implements Runnable {
	final ChatActivity activity;
	final Intent intent;

	AttachmentSendTask(final ChatActivity chatActivity, final Intent myIntent) {
		this.activity = chatActivity;
		this.intent = myIntent;
	}


	/**
	 * Nothing is sent when the data extra is missing or empty, or when no contact is current.
	 */
	public final void run() {
		final byte[] data = intent.getByteArrayExtra("data");
		final ChatController convControl = activity.controller.getConversationControl();
		// Here we got a byte buffer, but a file descriptor is needed, so we
		// write the buffer locally.
		if (data != null && data.length > 0 && activity.currentContact != null) {
			// A random UUID gives each buffer its own file, and the same name is passed on to
			// sendFile.
			final String randomFileName = UUID.randomUUID().toString();
			final File file = activity.controller.getDataStore().savePhoto(randomFileName, data);
			try {
				final FileDataDescriptor descriptor = new FileDataDescriptor(file);
				// Now the descriptor is ready to be used, as if we had received a
				// file descriptor in the first place.
				convControl.sendFile(activity.currentContact, randomFileName, descriptor);
			} catch (Exception e) {
				Log.e(ChatActivity.TAG, "Unable to find file: " + file, e);
			}
		}
	}
}
