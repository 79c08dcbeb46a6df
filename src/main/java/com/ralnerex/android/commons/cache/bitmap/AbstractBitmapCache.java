package com.ralnerex.android.commons.cache.bitmap;

import android.graphics.Bitmap;

import com.ralnerex.util.ProgressListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractBitmapCache {

    /**
     * A plain HashSet with no locking around add, remove or the copies below.
     */
    private final Set<CacheObserver> listeners;

    protected AbstractBitmapCache() {
        listeners = new HashSet<CacheObserver>();
    }

    public final void addListener(final CacheObserver l) {
        listeners.add(l);
    }

    public final void removeListener(final CacheObserver l) {
        listeners.remove(l);
    }

    /**
     * The name the screens use for addListener.
     */
    public final void addObserver(final CacheObserver l) {
        addListener(l);
    }

    /**
     * The name the screens use for removeListener.
     */
    public final void removeObserver(final CacheObserver l) {
        removeListener(l);
    }

    protected final void notifyPut(final String id) {
        // Iterates a copy, so an observer can add or remove listeners during its callback without
        // breaking the loop.
        final List<CacheObserver> listeners_ = new ArrayList<CacheObserver>(listeners);
        for (final CacheObserver l : listeners_) {
            l.onPut(id);
        }
    }

    protected final void notifyRemove(final String id) {
        final List<CacheObserver> listeners_ = new ArrayList<CacheObserver>(listeners);
        for (final CacheObserver l : listeners_) {
            l.onRemove(id);
        }
    }

    /**
     * This method is responsible for returning a cached Bitmap from the cache. The purpose of this method is to
     * provide a generic way of retrieving a Bitmap from a cache. The calling code should not know where the cache
     * get its data from.
     *
     * If the given id is not found in the cache, this method may return a generic Bitmap instead of <code>null</code>
     * (in response to the previous statement - we assume the caller does not know the cache implementation).
     * @param url Location to download the image from if it is not cached.
     * @param id Identifier of the image.
     * @param sender Request used when the image has to be downloaded.
     * @param defaultImage Default image.
     * @param returnDefaultOnError Whether to return the default image on errors.
     * @return the cached Bitmap or a generic one
     */
    public abstract Bitmap getImage(final String url, final String id, final ProgressListener sender, final Bitmap defaultImage, final boolean returnDefaultOnError);

    public final Bitmap getBitmap(final String id) {
        // Passes no url, sender or default image, so a miss falls back to the no-argument
        // getBitmap.
        return getImage(null, id, null, null, false);
    }

    /**
     * The name the screens use for getBitmap(String).
     */
    public final Bitmap get(final String id) {
        return getBitmap(id);
    }

    /**
     * The name the screens use for getImage: a download started here reports to the listener.
     */
    public final Bitmap downloadPhoto(final String url, final String id, final ProgressListener listener,
            final Bitmap defaultImage, final boolean returnDefaultOnError) {
        return getImage(url, id, listener, defaultImage, returnDefaultOnError);
    }

    /**
     * The fallback image returned when no stored image can be produced.
     */
    public abstract Bitmap getBitmap();

    public abstract File getFile(final String id);

    public abstract void store(final String id, final byte[] data);

    public abstract boolean remove(final String id);

    /**
     * Copies the stored data under newId, drops id, and returns newId's file.
     */
    public abstract File storeAs(final String id, final String newId);
}
