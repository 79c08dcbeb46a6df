package com.ralnerex.android.commons.cache;

import java.io.File;

/**
 * A listener that is called when a FileCache writes files.
 *
 */
public interface EvictionListener {

    /**
     * Called when a file is written to disk in a cache.
     * @param file The file that was written.
     */
    void onFileWritten(final File file);
}
