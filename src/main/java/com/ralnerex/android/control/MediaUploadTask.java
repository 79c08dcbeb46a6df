/*
 * Carries out one media upload as a Runnable. It reports progress 0 and uploads through
 * MediaControl.uploadWithRetry. On success it calls the listener's onComplete and broadcasts an
 * UPLOAD_SUCCESSFUL event carrying the returned URL. On failure it logs the error, broadcasts
 * UPLOAD_FAILED with the exception and calls onError. The listener is optional, and every call to
 * it is null-checked.
 */
package com.ralnerex.android.control;

import com.ralnerex.sdk.domain.contact.Contact;
import com.ralnerex.sdk.util.InputSource;
import com.ralnerex.util.Logger;
import com.ralnerex.util.ProgressListener;
import com.ralnerex.util.StreamUtils;

final class MediaUploadTask implements Runnable
{
    final MediaControl control;
    final ProgressListener listener;
    final String mediaId;
    final Contact contact;
    final InputSource stream;
    
    /**
     * receiver may be null, in which case the task reports only through MediaControl events.
     */
    MediaUploadTask(final MediaControl control, final ProgressListener receiver, final String mediaId, final Contact contact, final InputSource stream) {
        this.control = control;
        this.listener = receiver;
        this.mediaId = mediaId;
        this.contact = contact;
        this.stream = stream;
    }
    
    @Override
    public final void run() {
        try {
            if (this.listener != null) {
                // Progress 0 marks the upload as started, so it does not read as cancelled.
                this.listener.onProgress(this.mediaId, 0);
            }
            // An exception from here, or from listener.onComplete, skips the success event. The
            // failure event and onError fire instead.
            final String mediaUrl = this.control.uploadWithRetry(this.mediaId, this.contact, this.stream, this.listener, 0);
            if (this.listener != null) {
                this.listener.onComplete(this.mediaId);
            }
            // The listener's onComplete runs before the success event is broadcast.
            this.control.fireMediaEvent(new MediaControl.MediaEvent(MediaControl.MediaEvent.Type.UPLOAD_SUCCESSFUL, this.mediaId, mediaUrl));
        }
        catch (Exception e) {
            Logger.error(MediaControl.TAG, "Error uploading media", e);
            // The failure event goes out before the listener's onError, the reverse of the order
            // used on success.
            this.control.fireMediaEvent(new MediaControl.MediaEvent(MediaControl.MediaEvent.Type.UPLOAD_FAILED, this.mediaId, e));
            if (this.listener != null) {
                this.listener.onError(this.mediaId, e);
            }
        }
        finally {
            // Errors from opening or closing the input source are logged here and never leave run.
            try {
                StreamUtils.closeInput(this.stream.openStream());
            }
            catch (Exception e2) {
                Logger.error(MediaControl.TAG, "Error on closing stream...", e2);
            }
        }
    }
}
