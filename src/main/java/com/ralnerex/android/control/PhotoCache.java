/*
 * Builds and holds the app's three bitmap caches. The full-image cache is given the border
 * overlay, mask and placeholder bitmaps. The thumbnail cache's downloads request a fixed thumbnail
 * size. The photo cache keeps full photos as jpg files in a directory on external storage. All
 * three image downloaders share one single-thread executor. The photo cache's transform,
 * ThumbnailMemoryCache, passes its results to cacheThumbnail, and savePhoto calls cacheThumbnail
 * itself, so photos also land in the thumbnail cache. Files the photo cache writes, and photos
 * renamed by updateMediaId, are handed to the media scanner.
 */
package com.ralnerex.android.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ralnerex.android.R;
import com.ralnerex.android.commons.BitmapUtils;
import com.ralnerex.android.commons.Downloader;
import com.ralnerex.android.commons.ImageDownloader;
import com.ralnerex.android.commons.cache.FileCache;
import com.ralnerex.android.commons.cache.SizeLimitedCache;
import com.ralnerex.android.commons.cache.bitmap.AbstractBitmapCache;
import com.ralnerex.android.commons.cache.bitmap.OverlayBitmapCache;
import com.ralnerex.android.commons.cache.bitmap.StorageBitmapCache;
import com.ralnerex.android.commons.mediascan.MediaScanListener;
import com.ralnerex.android.commons.mediascan.MediaScanner;
import com.ralnerex.util.Logger;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoCache
{
    static final String TAG = PhotoCache.class.getSimpleName();
    final Context context;
    private final UploadStatusTracker statusTracker;
    private final ExecutorService executor;
    private final AbstractBitmapCache photoCache;
    private final AbstractBitmapCache thumbnailCache;
    private final AbstractBitmapCache fullImageCache;
    private final Bitmap placeholderBitmap;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final String photoDirectory;
    
    public PhotoCache(final Context context) {
        this.context = context;
        // One tracker per PhotoCache, shared with callers through getStatusTracker.
        statusTracker = new UploadStatusTracker();
        executor = Executors.newSingleThreadExecutor();
        final Bitmap borderMask = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.tagphoto_border_mask)).getBitmap();
        final Bitmap placeholder = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.dp_placeholder)).getBitmap();
        final Bitmap borderOverlay = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.tagphoto_border_overlay)).getBitmap();
        // placeholderBitmap keeps this masked placeholder, while fullImageCache below is given the
        // unmasked one.
        final Bitmap cachedPlaceholder = BitmapUtils.applyMask(borderMask, borderOverlay, placeholder);
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Thumbnails are square, with a side of 36% of the shorter screen edge, truncated. On a
        // 1080 by 1920 screen, 1080 * 0.36 = 388.8 gives 388.
        this.thumbnailWidth = (int)(Math.min(metrics.widthPixels, metrics.heightPixels) * 0.36);
        this.thumbnailHeight = this.thumbnailWidth;
        final FileCache cache = new FileCache(2097152, context.getDir("dps", 0));
        final SizeLimitedCache largePhotoCache = new SizeLimitedCache(25);
        this.placeholderBitmap = cachedPlaceholder;
        final ImageDownloader imageDownloader = new ImageDownloader(context, this.executor, 3, new Downloader[] { ImageDownloader.DEFAULT_DOWNLOADER });
        this.fullImageCache = new OverlayBitmapCache(context, largePhotoCache, borderOverlay, borderMask, placeholder, cache, new SizeLimitedCache(1048576), 150, imageDownloader);
        // This PhotoDownloader carries the thumbnail size, so every thumbnail download asks
        // MediaControl for that size.
        final ImageDownloader contactImageDownloader = new ImageDownloader(context, this.executor, 5, new Downloader[] { new PhotoDownloader(this, thumbnailWidth, thumbnailHeight) });
        this.thumbnailCache = new StorageBitmapCache(context, new FileCache(1048576, context.getDir("photothumbs", 0)), new SizeLimitedCache(524288), 960, contactImageDownloader);
        this.photoDirectory = new File(Environment.getExternalStorageDirectory(), "/ralneRex/").getAbsolutePath();
        final File dir = new File(this.photoDirectory);
        // Creates the folder and any missing parents before the jpg file cache writes into it.
        dir.mkdirs();
        // PhotoSavedListener sends each file this cache writes to the media scanner.
        final FileCache photosCache = new FileCache(null, -1, dir, "jpg", new PhotoSavedListener(this));
        final SizeLimitedCache sizeLimitedCache = new SizeLimitedCache(524288);
        // A PhotoDownloader built without a size downloads the full photo and reports progress.
        final ImageDownloader imageDownloader2 = new ImageDownloader(context, this.executor, 5, true, new Downloader[] { new PhotoDownloader(this) });
        this.photoCache = new StorageBitmapCache(context, photosCache, sizeLimitedCache, 960, imageDownloader2).setTransform(new ThumbnailMemoryCache(this));
    }
    
    /**
     * Starts a MediaScanner for one file; the callers in this class pass a null listener.
     */
    public static void scanFile(final Context context, final String pathName, final String mimeType, final MediaScanListener listener) {
        new MediaScanner(context, pathName, mimeType, listener).start();
    }
    
    /**
     * Center-crops the JPEG bytes to the thumbnail size and stores them under key. It takes the
     * instance lock, which savePhoto already holds when it calls in; Java monitors are reentrant,
     * so that nested call does not block.
     */
    final void cacheThumbnail(final String key, final byte[] photo) {
        synchronized (this) {
            final byte[] scaledPhoto = BitmapUtils.centerCropJpeg(photo, this.thumbnailWidth, this.thumbnailHeight);
            this.thumbnailCache.store(key, scaledPhoto);
        }
    }
    
    public final int getThumbnailWidth() {
        return this.thumbnailWidth;
    }
    
    /**
     * Stores the full photo, then its thumbnail, then returns the photo cache's file for mediaId.
     * All three steps run under the instance lock, so a concurrent save cannot interleave with
     * them.
     */
    public final File savePhoto(final String mediaId, final byte[] photo) {
        synchronized (this) {
            this.photoCache.store(mediaId, photo);
            this.cacheThumbnail(mediaId, photo);
            final File photoFile = this.photoCache.getFile(mediaId);
            return photoFile;
        }
    }
    
    /**
     * Renames the thumbnail and photo entries from oldId to newId. Only a non-null file returned
     * by the photo rename is rescanned, so the scanner learns the new path.
     */
    public final void updateMediaId(final String oldId, final String newId) {
        Logger.debug(PhotoCache.TAG, "updatePhotoAndThumbnailIdentifier() called with mediaId: " + oldId + ", newMediaId: " + newId);
        this.thumbnailCache.storeAs(oldId, newId);
        final File photoFile = this.photoCache.storeAs(oldId, newId);
        if (photoFile != null) {
            scanFile(this.context, photoFile.getAbsolutePath(), "image/jpeg", null);
        }
    }
    
    /**
     * True whenever photoCache.getFile returns a file for mediaId.
     */
    public final boolean isDownloading(final String mediaId) {
        return this.photoCache.getFile(mediaId) != null;
    }
    
    public final int getThumbnailHeight() {
        return this.thumbnailHeight;
    }
    
    public final UploadStatusTracker getStatusTracker() {
        return this.statusTracker;
    }
    
    public final AbstractBitmapCache getThumbnailCache() {
        return this.thumbnailCache;
    }
    
    public final AbstractBitmapCache getPhotoCache() {
        return this.photoCache;
    }
    
    public final AbstractBitmapCache getFullImageCache() {
        return this.fullImageCache;
    }

    /**
     * The name the screens use for the avatar cache, getFullImageCache.
     */
    public final AbstractBitmapCache getAvatarCache() {
        return this.fullImageCache;
    }
}
