/*
 * Downloader plugged into PhotoCache's image downloaders, which fetches through the app's
 * MediaControl. Built without a size, it downloads the full photo and reports progress. Built with
 * a width and height, it downloads a thumbnail of that size.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.commons.Downloader;
import com.ralnerex.util.Logger;
import com.ralnerex.util.ProgressListener;

final class PhotoDownloader implements Downloader
{
    final PhotoCache owner;
    private final int width;
    private final int height;
    
    public PhotoDownloader(final PhotoCache owner) {
        // -1 for both width and height is the marker that download checks for a full-photo
        // request.
        this(owner, -1, -1);
    }
    
    public PhotoDownloader(final PhotoCache owner, final int width, final int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }
    
    @Override
    public final byte[] download(final String downloadUrl, final ProgressListener progressListener) {
        // No dimensions given means the full-size photo is requested
        final boolean isFullPhoto = this.width == -1 && this.height == -1;
        Logger.debug(PhotoCache.TAG, "Downloading " + (isFullPhoto ? "FULL PHOTO" : "PHOTO THUMBNAIL") + " from url: " + downloadUrl + ", progressListener: " + progressListener);
        byte[] photo;
        if (isFullPhoto) {
            photo = AppControl.getInstance().getMediaControl().downloadPhoto(downloadUrl, progressListener);
        } else {
            // The progress listener is not passed on, so thumbnail downloads report no progress
            // from here.
            photo = AppControl.getInstance().getMediaControl().downloadThumbnail(downloadUrl, this.width, this.height);
        }
        return photo;
    }
}
