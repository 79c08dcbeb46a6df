package com.ralnerex.android.commons.cache.bitmap;

import com.ralnerex.android.commons.BitmapUtils;

/**
 * Compresses (transforms) image data. The image data will be unchanged if the image is smaller than a specific
 * threshold size.
 */
public class CompressingTransform implements ByteTransform {

    private final int quality;
    private final int threshold;

    /**
     * Creates a transform with a specific JPEG quality and a fixed threshold size.
     * @param quality The JPEG quality [0, 100].
     */
    public CompressingTransform(final int quality) {
        this.quality = quality;
        // Sizes are in bytes. 3000 bytes are passed through unchanged and 3001 go to scaleJpeg.
        this.threshold = 3000;
    }

    public byte[] transform(final String key, final byte[] data) {
        // data must not be null.
        if (data.length > threshold) {
            return BitmapUtils.scaleJpeg(data, quality);
        } else {
            return data;
        }
    }
}
