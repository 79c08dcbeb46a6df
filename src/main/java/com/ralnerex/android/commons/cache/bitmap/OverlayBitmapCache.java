package com.ralnerex.android.commons.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralnerex.android.commons.BitmapUtils;
import com.ralnerex.android.commons.ImageDownloader;
import com.ralnerex.util.KeyValueStore;
import com.ralnerex.util.Logger;
import com.ralnerex.util.ProgressListener;
import com.ralnerex.util.Storage;

/**
 * An overlay-able bitmap caching instance.
 */
public class OverlayBitmapCache extends StorageBitmapCache {

    private static final String TAG2 = OverlayBitmapCache.class.getSimpleName();

    /**
     * Holds decoded bitmaps, keyed by the id, or by the id plus "___R" when an overlay is set.
     */
    private final KeyValueStore bitmapCache;
    private final Bitmap composed;
    protected final Bitmap overlay;
    private final Bitmap mask;

    /**
     * Creates a caching instance that may have an overlay.
     * @param context The application context for resource lookup.
     * @param bitmapCache Memory cache for bitmaps.
     * @param overlay Overlay image. May be null for no overlay.
     * @param mask Mask for the overlay image.
     * @param placeHolder Placeholder (empty) image.
     * @param storageCache Cache used to store and read byte data.
     * @param rawDataCache In memory cache for raw binary data.
     * @param quality JPEG image quality when scaling images.
     * @param imageDownloader Used for downloading images from a remote location.
     */
    public OverlayBitmapCache(final Context context, final KeyValueStore bitmapCache, final Bitmap overlay,
            final Bitmap mask, final Bitmap placeHolder, final Storage storageCache, final KeyValueStore rawDataCache,
            final int quality, final ImageDownloader imageDownloader) {
        super(context, storageCache, rawDataCache, placeHolder, quality, imageDownloader);
        if (bitmapCache == null) {
            throw new IllegalArgumentException("You must provide a 'bitmapMemoryCache'.");
        }
        this.bitmapCache = bitmapCache;
        this.overlay = overlay;
        this.mask = mask;
        // The placeholder is composed once up front. This is null when there is no placeholder.
        this.composed = (placeHolder != null) ? compose(placeHolder) : null;
    }
    
    private Bitmap compose(final Bitmap base) {
        // Without an overlay the base bitmap itself is returned.
        return hasOverlay() ? BitmapUtils.applyMask(mask, overlay, base) : base;
    }

    private boolean hasOverlay() {
        return overlay != null;
    }

    private String cacheKey(final String filePath) {
        return hasOverlay() ? overlayKey(filePath) : filePath;
    }

    private static String overlayKey(final String allKey) {
        // The suffix keeps overlaid bitmaps apart from plain ones stored under the same id.
        return allKey + "___R";
    }

    @Override
    public final Bitmap getBitmap() {
        return hasOverlay() ? composed : super.getBitmap();
    }

    @Override
    public final Bitmap getImage(final String url, final String id, final ProgressListener sender, final Bitmap defaultImage, final boolean returnDefaultOnError) {
        if (id != null) {
            final String id_ = id.trim();
            if (id_.length() > 0) {
                Bitmap bitmap;
                
                final String key = cacheKey(id_);
                bitmap = (Bitmap) bitmapCache.get(key);
                // A recycled bitmap cannot be drawn, so it is dropped and rebuilt from the raw
                // bytes.
                if ((bitmap != null) && bitmap.isRecycled()) {
                    bitmapCache.remove(key);
                    bitmap = null;
                }
                if (bitmap != null) {
                    return bitmap;
                }

                final byte[] imageRawData = loadBytes(url, id_, sender);
                if (imageRawData != null) {
                    bitmap = decodeBitmap(imageRawData);
                    if (bitmap != null) {
                        if (bitmap != null) {
                            final String overlayKey = cacheKey(id_);
                            // Stored under the same key that the lookup above uses.
                            bitmapCache.put(overlayKey, bitmap);
                        }
                        return bitmap;
                    }
                    Logger.log(TAG2, "getImage() failed! id --> " + id_);
                    remove(id_);
                }
            }
        }
        return getBitmap();
    }

    @Override
    public final Bitmap decodeBitmap(final byte[] data) {
        Bitmap bitmap = super.decodeBitmap(data);
        if (hasOverlay()) {
            if (bitmap != null) {
                final Bitmap composedBitmap = compose(bitmap);
                // The decoded original is recycled after composing, so compose must return a
                // different bitmap whenever an overlay is set.
                bitmap.recycle();
                bitmap = composedBitmap;
            }
        }
        return bitmap;
    }

    @Override
    public final boolean remove(final String id) {
        // The raw and stored data go too, so the next request downloads the image again.
        boolean removed = super.remove(id);
        if (hasOverlay()) {
            final String key = overlayKey(id);
            // The overlay entry is removed without being recycled.
            if (bitmapCache.remove(key) != null) {
                removed = true;
            }
        }
        // The entry under the plain id is recycled after removal.
        final Bitmap bitmap = (Bitmap) bitmapCache.remove(id);
        if (bitmap != null) {
            bitmap.recycle();
            removed = true;
        }
        return removed;
    }
}
