/*
 * Holds one chat row's child views, looked up once and kept as the row's tag; views a layout lacks
 * stay null.
 */
package com.ralnerex.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class RowViewHolder {
  ImageView avatar;
  TextView messageText;
  ImageView attachmentImage;
  ImageView retryButton;
  TextView actionText;
  View overlay;
  ProgressBar progressBar;
  TextView timeText;
}
