/*
 * Transform set on PhotoCache's photo cache. It runs the superclass compression, then also stores
 * any non-null result in the thumbnail cache through cacheThumbnail, which center-crops it first.
 */
package com.ralnerex.android.control;

import com.ralnerex.android.commons.cache.bitmap.CompressingTransform;

final class ThumbnailMemoryCache extends CompressingTransform
{
    final PhotoCache owner;
    
    public ThumbnailMemoryCache(final PhotoCache owner) {
        super(960);
        this.owner = owner;
    }
    
    @Override
    public final byte[] transform(final String key, final byte[] bytes) {
        final byte[] thumbnail = super.transform(key, bytes);
        if (thumbnail != null) {
            this.owner.cacheThumbnail(key, thumbnail);
        }
        return thumbnail;
    }
}
