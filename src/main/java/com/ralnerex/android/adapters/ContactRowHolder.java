/*
 * Holds the views of one contact row, looked up once in getView and then kept as the row's tag.
 */
package com.ralnerex.android.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerex.android.drawable.BuddyIconView;

final class ContactRowHolder {
    public ImageView avatarImage;
    public BuddyIconView buddyIcon;
    public TextView groupText;
    public TextView nameText;
    public TextView statusMessageText;
}
