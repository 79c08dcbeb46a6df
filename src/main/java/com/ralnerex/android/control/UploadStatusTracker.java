/*
 * Keeps the latest progress value for each media id and relays progress, error, cancel and
 * completion callbacks to one optional listener. The status map and the listener sit behind
 * separate locks. Each callback copies the listener reference under its lock and calls it after
 * releasing that lock. An id with no entry reads as cancelled, so error, cancel and completion all
 * drop the entry, and an id never reported is cancelled too.
 */
package com.ralnerex.android.control;

import com.ralnerex.util.CancelableProgressListener;
import com.ralnerex.util.ProgressListener;

import java.util.HashMap;
import java.util.Map;

public final class UploadStatusTracker implements CancelableProgressListener
{
    private final Map<String, Integer> statuses;
    /**
     * Zero-length array used only as the monitor for the listener field.
     */
    private final byte[] lock;
    private ProgressListener listener;
    
    public UploadStatusTracker() {
        this.lock = new byte[0];
        this.statuses = new HashMap<String, Integer>();
    }
    
    public final int getStatus(final String mediaId) {
        synchronized (this.statuses) {
            final Integer status = this.statuses.get(mediaId);
            // -1 means no tracked upload for this id. isCancelled relies on it being negative.
            return (status != null) ? status : -1;
        }
    }
    
    public final void clearListener() {
        this.setListener(null);
    }
    
    public final void setListener(final ProgressListener listener) {
        synchronized (this.lock) {
            this.listener = listener;
        }
    }
    
    @Override
    public final void onProgress(final String mediaId, final int progress) {
        // The status is stored before the listener is told, so a listener that checks isCancelled
        // already sees the upload as live.
        synchronized (this.statuses) {
            this.statuses.put(mediaId, progress);
        }
        ProgressListener listenerRef;
        synchronized (this.lock) {
            listenerRef = this.listener;
        }
        if (listenerRef != null) {
            listenerRef.onProgress(mediaId, progress);
        }
    }
    
    @Override
    public final void onError(final String mediaId, final Exception e) {
        this.removeStatus(mediaId);
        ProgressListener listenerRef;
        synchronized (this.lock) {
            listenerRef = this.listener;
        }
        if (listenerRef != null) {
            listenerRef.onError(mediaId, e);
        }
    }
    
    /**
     * Drops the entry, so the transfer's progress stream sees it cancelled.
     */
    @Override
    public final void onCancel(final String mediaId) {
        this.removeStatus(mediaId);
        ProgressListener listenerRef;
        synchronized (this.lock) {
            listenerRef = this.listener;
        }
        if (listenerRef != null) {
            listenerRef.onCancel(mediaId);
        }
    }

    /**
     * The name the screens use for onCancel.
     */
    public final void cancelDownload(final String mediaId) {
        this.onCancel(mediaId);
    }
    
    /**
     * Drops the entry without notifying the listener; isCancelled returns true for the id
     * afterwards.
     */
    public final void removeStatus(final String mediaId) {
        synchronized (this.statuses) {
            this.statuses.remove(mediaId);
        }
    }
    
    @Override
    public final boolean isCancelled(final String mediaId) {
        // After onProgress(id, 0) the status is 0, so this returns false. Once onComplete removes
        // the entry, getStatus gives -1 and this returns true.
        return this.getStatus(mediaId) < 0;
    }
    
    @Override
    public final void onComplete(final String mediaId) {
        this.removeStatus(mediaId);
        ProgressListener listenerRef;
        synchronized (this.lock) {
            listenerRef = this.listener;
        }
        if (listenerRef != null) {
            listenerRef.onComplete(mediaId);
        }
    }
}
