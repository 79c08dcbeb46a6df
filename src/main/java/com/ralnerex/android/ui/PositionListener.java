/*
 * Callback that receives the index of a selected position.
 */
package com.ralnerex.android.ui;

public interface PositionListener {
  void onPositionSelected(int position);
}
