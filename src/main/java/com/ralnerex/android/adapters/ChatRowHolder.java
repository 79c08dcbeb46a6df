package com.ralnerex.android.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the resolved views of a chat row.
 */
final class ChatRowHolder {
    ImageView avatar;
    ImageView statusIcon;
    TextView nameText;
    TextView previewText;
    TextView timeText;
    TextView unreadBadge;
}
