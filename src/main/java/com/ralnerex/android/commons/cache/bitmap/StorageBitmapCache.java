package com.ralnerex.android.commons.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnerex.android.commons.DownloadListener;
import com.ralnerex.android.commons.ImageDownloader;
import com.ralnerex.android.commons.cache.FileCache;
import com.ralnerex.android.commons.cache.SizeLimitedCache;
import com.ralnerex.util.KeyValueStore;
import com.ralnerex.util.Logger;
import com.ralnerex.util.ProgressListener;
import com.ralnerex.util.Storage;

import java.io.File;

/**
 * Bitmap storage that uses a Storage object to keep the byte data for Bitmap objects, and a memory cache to keep
 * the raw byte data in memory.
 */
public class StorageBitmapCache extends AbstractBitmapCache implements DownloadListener {

    private static final String TAG = StorageBitmapCache.class.getSimpleName();

    protected final Storage storageCache;
    protected final KeyValueStore rawCache;

    private final Bitmap placeholder;
    private final ImageDownloader imageDownloader;

    private ByteTransform transform;

    /**
     * Creates a caching instance which has no placeholder image.
     * @param context Context object used for resource lookup.
     * @param storageCache Cache to use for caching raw image data (e.g. a FileCache).
     * @param rawCache Memory cache for raw image data.
     * @param quality JPEG image quality when scaling images.
     * @param imageDownloader Used for downloading images from a remote location if not in the storageCache.
     */
    public StorageBitmapCache(final Context context, final FileCache storageCache, final SizeLimitedCache rawCache, final int quality, final ImageDownloader imageDownloader) {
        this(context, storageCache, rawCache, null, quality, imageDownloader);
    }

    /**
     * Creates a caching instance that uses a given Storage for loading/storing raw image data and a default
     * placeholder image.
     * @param context Context object used for resource lookup.
     * @param storageCache Cache to use for caching raw image data (e.g. a FileCache).
     * @param rawCache Memory cache for raw image data.
     * @param placeholder Placeholder image for empty cache entries.
     * @param quality JPEG image quality when scaling images.
     * @param imageDownloader Used for downloading images from a remote location if not in the storageCache.
     */
    public StorageBitmapCache(final Context context, final Storage storageCache, final KeyValueStore rawCache, final Bitmap placeholder, final int quality, final ImageDownloader imageDownloader) {
        // Both caches are required; either one being null throws.
        if ((storageCache == null) || (rawCache == null)) {
            throw new IllegalArgumentException("You must provide a 'storageCache' or a 'rawDataMemoryCache'.");
        }
        this.placeholder = placeholder;
        // By default images are recompressed at the given quality. setTransform(null) stores data
        // as it is.
        this.transform = new CompressingTransform(quality);
        this.storageCache = storageCache;
        this.rawCache = rawCache;
        this.imageDownloader = imageDownloader;
        // Registers for onSucceeded and onFailed so downloads end up in the caches.
        if (imageDownloader != null) {
            imageDownloader.addListener(this);
        }
    }

    /**
     * Synchronized to pair with setTransform.
     */
    private synchronized ByteTransform getTransform() {
        return transform;
    }

    public Bitmap getBitmap() {
        return placeholder;
    }

    public Bitmap getImage(final String url, final String id, final ProgressListener sender, final Bitmap defaultImage, final boolean returnDefaultOnError) {
        // A null or blank id returns the placeholder without touching any cache. Other ids are
        // trimmed.
        if (id != null) {
            final String id_ = id.trim();
            if (id_.length() > 0) {
                // defaultImage and returnDefaultOnError are not used by this method.
                final byte [] data = loadBytes(url, id_, sender);
                if (data != null) {
                    final Bitmap bitmap = decodeBitmap(data);
                    if (bitmap != null) {
                        return bitmap;
                    }
                    Logger.log(TAG, "getImage() failed! id --> " + id_);
                    // Clears undecodable data from memory and storage, so the next request misses
                    // and queues a download.
                    remove(id_);
                }
            }
        }
        return getBitmap();
    }

    public Bitmap decodeBitmap(final byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public final synchronized StorageBitmapCache setTransform(final ByteTransform transform) {
        this.transform = transform;
        return this;
    }

    public final File storeAs(final String id, final String newId) {
        if ((id != null) && (newId != null)) {
            final byte[] data = storageCache.read(id);
            if (data != null) {
                // store runs the transform again and notifies observers before the old id is
                // removed.
                store(newId, data);
                remove(id);
            }
            // Null when nothing was stored under newId.
            return getFile(newId);
        }
        return null;
    }

    public final void onFailed(final String id) {
        notifyRemove(id);
    }

    public final void onSucceeded(final String id, final byte[] data) {
        // store already calls notifyPut, so observers receive onPut twice for a download.
        store(id, data);
        notifyPut(id);
    }

    public final byte [] loadBytes(final String url, final String id, final ProgressListener request) {
        if (id == null) {
            throw new IllegalArgumentException("id can not be null!");
        }
        // Memory is checked first, then storage. The cast assumes rawCache only holds byte arrays.
        byte [] data = (byte []) rawCache.get(id);
        if (data == null) {
            data = storageCache.read(id);
            if (data != null) {
                //get data from storage and put in memory cache
                rawCache.put(id, data);
                // download the file sanity check
                if (!storageCache.contains(id) && (imageDownloader != null)) {
                    // disk cache
                    imageDownloader.enqueue(url, id, request);
                }
            } else {
                // Missing from both caches: a download is queued and null is returned for now.
                if (imageDownloader != null) {
                    imageDownloader.enqueue(url, id, request);
                }
            }
        }
        return data;
    }

    public final void store(final String id, byte[] data) {
        // The transform is read once so a concurrent setTransform cannot change it partway through
        // this store.
        final ByteTransform trans = getTransform();
        if (trans != null) {
            data = trans.transform(id, data);
        }
        // The transformed bytes, not the input, go to both caches.
        rawCache.put(id, data);
        storageCache.write(id, data);
        notifyPut(id);
    }

    public boolean remove(final String id) {
        // Returns true for any non-null id, whether or not anything was cached.
        boolean removed = false;
        if (id != null) {
            // remove from memory
            rawCache.remove(id);
            // and from disk
            storageCache.delete(id);
            removed = true;
        }
        return removed;
    }

    public final File getFile(final String id) {
        return (File) storageCache.readObject(id);
    }
}
