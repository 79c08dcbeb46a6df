/*
 * Caches a row's icon and label views, stored in the row's tag.
 */
package com.ralnerex.android.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	ImageView icon;
	TextView label;
}
