/*
 * Handles clicks on row views by their tag and id. For an attachment with a url, the retry view
 * cancels its download. The body opens the image if a download is running, or starts a download if
 * external storage is mounted. The action view opens the context menu. Each such click then
 * schedules a refresh so the overlay and progress are rebound. A message view tagged with a plain
 * ChatLine opens the context menu.
 */
package com.ralnerex.android.adapters;

import android.view.View;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.AndroidUtils;
import com.ralnerex.sdk.domain.chat.Attachment;
import com.ralnerex.sdk.domain.chat.ChatLine;

final class RowClickListener implements View.OnClickListener {
  final ChatAdapter adapter;

  RowClickListener(final ChatAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final void onClick(final View view) {
    if (view.getTag() instanceof Attachment) {
      final Attachment attachment = (Attachment) view.getTag();
      final String fileId = attachment.getUrl();
      // Attachments without a url are ignored entirely, including the refresh.
      if (null != fileId) {
        switch (view.getId()) {
          case R.id.retry:
            // cancel transfer
            view.setVisibility(View.GONE);
            this.adapter.controller.getDataStore().getStatusTracker().cancelDownload(fileId);
            break;
          case R.id.attachment_body:
            // check whether a download is already running
            if (adapter.isDownloading(fileId)) {
              this.adapter.activity.openImage(attachment);
            } else if (AndroidUtils.isExternalStorageMounted()) {
              this.adapter.controller.getDataStore().getPhotoCache().downloadPhoto(
                  null, fileId, this.adapter.controller.getDataStore().getStatusTracker(), null, false
              );
            } else {
              AndroidUtils.showToast(this.adapter.activity, R.string.external_storage_not_mounted);
            }
            break;
          case R.id.megavibe_action:
            this.adapter.activity.openContextMenu(view);
            break;
          default: // N/A
            break;
        }
        // notifyChanged only records activity on msgUpdateTask, so rows are rebound after the
        // throttle delay.
        this.adapter.cursorHelper.notifyChanged();
      }
    } else if (view.getTag() instanceof ChatLine && view.getId() == R.id.message) {
      this.adapter.activity.openContextMenu(view);
    }
  }
}
