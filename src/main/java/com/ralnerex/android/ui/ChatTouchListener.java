/*
 * On touch, switches the message input from TYPE_NULL to text and forwards the event; presses near
 * the input's right edge open the emoticon picker.
 */
package com.ralnerex.android.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class ChatTouchListener implements View.OnTouchListener {
	final ChatActivity activity;

	ChatTouchListener(final ChatActivity chatActivity) {
		this.activity = chatActivity;
	}

	public final boolean onTouch(final View v, final MotionEvent event) {
		boolean result = false;
		if (activity.messageInput.getInputType() == InputType.TYPE_NULL) {
			activity.messageInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
			activity.messageInput.onTouchEvent(event);
		}

		// Handle clicks on compound drawable emoticon picker
		final int rightEdge = (activity.messageInput.getRight() - activity.photoButton.getWidth());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// For example, right 480 and photo width 80 give edge 400; with iconSize 40, any press
			// at x 360 or beyond opens the picker and consumes the event.
			if (rightEdge - event.getX() <= activity.iconSize) {
				activity.showEmoticonPicker();
				result = true;
			}

		}
		return result;
	}
}
