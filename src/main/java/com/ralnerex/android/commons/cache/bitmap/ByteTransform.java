package com.ralnerex.android.commons.cache.bitmap;

/**
 * Implementations may return the input array itself. StorageBitmapCache stores whatever comes
 * back.
 */
public interface ByteTransform {

    /**
     * Transforms raw data (typically an image) into a different format.
     * @param key Key associated with the data that gets transformed.
     * @param data Data to transform.
     * @return The transformed data or the data parameter if no transformations are needed.
     */
    byte [] transform(final String key, final byte [] data);
}
