package com.ralnerex.android.commons.cursor;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.CursorAdapter;

import com.ralnerex.android.commons.PausableThreadPoolExecutor;
import com.ralnerex.util.Logger;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Another little helper class for displaying content cached in a {@link Cursor} in a {@link android.widget.ListView}
 * .<br>
 * The idea behind this class is to follow the asynchronous content loading pattern as provided by the
 * {@link android.widget.CursorAdapter} or to be more specific the {@link android.widget.ResourceCursorAdapter}.
 * </p>
 * One thing though, typically an application would want to find a way to use some sort of cache to load data in the
 * background in advance and then used the cached data inside the underlying {@link Cursor} object.</br>
 *
 * And that's exactly what this class is doing for you ;-)
 *
 * <b>It provides you with the following:</b> <ul><li> Intelligently pre- and post-caching your data for instant UI
 * display upon fling</li><li> Loader pattern integration.</li></ul>
 * <br><br>
 *
 * Typical <b>use case</b>:<ul><li> You'd like to display rich content (beyond just text), most likely resulting from
 * blocking IO operations therefore not running on the UI thread.</li><li> However, you'd like to have instant "fling"
 * behavior once your ListView populated because time is money.</li></ul>
 *
 * To find out how to properly use this class, simply have a look at {@link CursorCacheLoader}.</p>
 *
 * @param <T> the generic type denoting the resulting cache entry type.
 */
public abstract class CursorCache<T> implements LoaderManager.LoaderCallbacks {

    private static final String TAG = CursorCache.class.getSimpleName();

    private final PausableThreadPoolExecutor executor;

    private final FragmentActivity activity;

    private final CursorAdapter adapter;

    private final Map<Integer, T> cache;
    protected final byte[] lock = new byte[0];

    private T getCachedItem(final int pos) {

        synchronized (lock) {
            return cache.get(pos);
        }

    }

    /**
     *
     * @param act the activity to be used to pull the #getSupportLoaderManager()
     * @param adptr a ref to the cursor adapter to push the items into
     */
    public CursorCache(final FragmentActivity act, final CursorAdapter adptr) {

        activity = act;
        adapter = adptr;
        // the cursor position keys must be in ascending order
        cache = Collections.synchronizedMap(new TreeMap<Integer, T>());
        executor = new PausableThreadPoolExecutor(1);
    }

    private void scheduleLoad(final Cursor cursor, final int pos, final boolean doNotify) {

        if (doNotify) {
            if (!executor.isShutdown()) {
                executor.execute(new PreloadTask(this, cursor, pos));
            }
        } else {
            getOrLoad(cursor, pos);
        }

    }

    final T getOrLoad(final Cursor cursor, final int pos) {

        // get from cache
        T item = getCachedItem(pos);

        if (item == null) {
            // load from cursor and add item to cache

            synchronized (lock) {
                item = loadItem(cursor, pos);
                if (item != null) {
                    put(pos, item);
                }
            }

        }

        return item;
    }

    /**
     * Interface method to be implemented loading the actual data item from an entry in the underlying Cursor instance.
     *
     * @param cursor the cursor to read the item data from.
     * @param position the position of the item in cursor instance.
     * @return returns the loaded item, or <code>null</code> if nothing is to be cached.
     */
    protected abstract T loadItem(Cursor cursor, int position);

    /**
     * <b>IMPORTANT:</b> This method is final to ensure you are loading data from the cache rather than fetching data
     * directly from your API. This also ensures caching to be done properly. <p/> If you require to fetch items (e.g.
     * in your {@link android.app.ListActivity} button handler (or whatever), rather use
     * {@link #fetch(android.database.Cursor, int)}.
     *
     * @param cursor the cursor to pull the data from.
     * @param pos the cursor position.
     * @param async whether the request shall be handled asynchronously or <code>false</code> in case the response is
     * expected immediately (most likely not being a good idea ;-).
     * @return returns the item to be displayed at current cursor rewind.
     */
    public final T get(final Cursor cursor, final int pos, final boolean async) {

        // from cache
        T item = getCachedItem(pos);

        // check if we have to do a reload
        if (item == null && async) {

            scheduleLoad(cursor, pos, async);
        } else if (item == null && pos >= 0) {
            item = getOrLoad(cursor, pos);
        }

        return item;
    }

    /**
     * Explicitly putting an item into the cursor cache.
     *
     * @param pos the position to the rewind the cursor to.
     * @param item the value itself to be cached.
     */
    public void put(final int pos, final T item) {

        synchronized (lock) {
            cache.put(pos, item);
        }
    }

    /**
     * Loads the items from the start position down to the end position into the cache, synchronously on the calling
     * thread.
     *
     * @param cursor the cursor instance to rewind to retrieve the item at position.
     * @param start the item at the cursor position to start from in the list or grid.
     * @param max the lowest cursor position to load down to.
     * @param async not used; the items are always loaded synchronously.
     */
    public final void preload(final Cursor cursor, final int start, final int max, final boolean async) {

        Logger.log(TAG, "preload from position: " + start + ", to: " + max);

        for (int i = start; i >= max && i >= 0; --i) {
            scheduleLoad(cursor, i, false);
        }

        Logger.log(TAG, "preload finished!");
    }

    /**
     * Use this method in ActionBarActivity#onCreate(Bundle).
     *
     */
    public final void initLoader(final Bundle bundle) {
        Logger.log(TAG, "initLoader called!");

        final android.support.v4.app.LoaderManager lmgr = activity.getSupportLoaderManager();
        if (lmgr != null) {
            lmgr.initLoader(getNotificationUri().hashCode(), null, this);
        }
    }

    /**
     * This actually does nothing else than to call {@link #get(android.database.Cursor, int, boolean)} where the
     * <tt>async</tt> parameter is set to <code>true</code>.
     *
     * @param cursor the cursor to pull the data from.
     * @param pos the cursor position.
     * @return returns the item to be displayed.
     */
    public final T fetch(final Cursor cursor, final int pos) {

        return get(cursor, pos, true);
    }

    /**
     * Clears the cache.
     */
    public void clear() {

        synchronized (lock) {
            cache.clear();
        }
    }

    /**
     * Implement this method so that the cache should re-create its' cursor instance. Apparently this can be expensive,
     * e.g. require for a fresh DB query.
     *
     * This way the cache can be used in combination with the android support {@link android.support.v4.content.Loader}
     * implementation.
     *
     * @return a new cursor instance to be set on as the new cursor for the {@link CursorCache} instance.
     */
    protected abstract Cursor createCursor();

    /**
     * This is obligatory for using the caching cursor loader.
     *
     * @return the uri to be used by the underlying cursor to notify changes on the underlying data set.
     */
    protected abstract Uri getNotificationUri();

    /**
     * Triggers a call of the adapter's <tt>notifyDataSetChanged()</tt> method on the UI thread.
     */
    public void notifyChanged() {

        activity.runOnUiThread(new NotifyDataChangedTask(this));
    }

    protected final CursorAdapter getAdapter() {
        return adapter;
    }

    protected final FragmentActivity getActivity() {
        return activity;
    }

    public final Object getLock() {
        return lock;
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(final int id, final Bundle args) {

        return new CursorCacheLoader(this, activity.getApplicationContext());
    }

    @Override
    public void onLoadFinished(final android.support.v4.content.Loader loader, final Object c) {
        final Cursor lc = (Cursor) c;

        synchronized (lock) {
            Logger.log(TAG, "swapCursor on " + adapter + ", cursor: " + lc);

            adapter.swapCursor(lc);
        }

    }

    @Override
    public void onLoaderReset(final android.support.v4.content.Loader loader) {
        Logger.log(TAG, "onLoaderReset called!");

        synchronized (lock) {
            adapter.swapCursor(null);
        }
    }
}
