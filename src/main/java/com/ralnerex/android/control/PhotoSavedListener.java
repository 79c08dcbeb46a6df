/*
 * Hands each file the photo cache writes to the media scanner as image/jpeg, with no scan
 * listener. Null or missing files are skipped.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.commons.cache.EvictionListener;

import java.io.File;

final class PhotoSavedListener implements EvictionListener
{
    final PhotoCache owner;
    
    PhotoSavedListener(final PhotoCache owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onFileWritten(final File pathName) {
        if (pathName != null && pathName.exists()) {
            PhotoCache.scanFile(this.owner.context, pathName.getAbsolutePath(), "image/jpeg", null);
        }
    }
}
