/*
 * Decodes images from content URIs or byte arrays, downscales or crops them, and re-encodes them
 * as JPEG at quality 70; it also masks an avatar bitmap and opens a media viewer. Most paths go
 * through decodeSampled, which picks a sample size from the pixel count, and then encodeJpeg,
 * which shrinks the longer side to a limit before compressing. Public methods never recycle a
 * bitmap the caller passes in; they recycle only bitmaps they decode or create themselves.
 */
package com.ralnerex.android.commons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.ralnerex.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

    private static final String TAG = BitmapUtils.class.getSimpleName();

    private BitmapUtils() {
    }

    /**
     * Builds a new ARGB bitmap the size of the mask. The avatar is stretched to fill it, the mask
     * cuts it to shape, and the optional overlay is drawn on top. None of the input bitmaps are
     * recycled.
     */
    public static Bitmap applyMask(Bitmap metaMask, Bitmap avatarOverlay, Bitmap avatarBitmap) {
        if (metaMask == null) {
            throw new IllegalArgumentException("Bitmap Mask must be provided!");
        }

        int metaMaskWidth = metaMask.getWidth();
        int metaMaskHeight = metaMask.getHeight();

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap circleAvatar = Bitmap.createBitmap(metaMaskWidth, metaMaskHeight, conf);

        Canvas canvas = new Canvas(circleAvatar);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Rect areaToDraw = new Rect(0, 0, metaMaskWidth, metaMaskHeight);

        // A null source rect draws the whole avatar into the mask's area, so its aspect ratio is
        // not kept.
        canvas.drawBitmap(avatarBitmap, null, areaToDraw, paint);

        // DST_IN keeps the already drawn avatar and scales its alpha by the mask's alpha, so
        // transparent mask pixels clear the avatar there.
        PorterDuffXfermode pdxfer = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        Paint p = new Paint();
        p.setXfermode(pdxfer);

        canvas.drawBitmap(metaMask, null, areaToDraw, p);
        if (avatarOverlay != null) {
            // Drawn after masking, so the overlay is not clipped by the mask.
            canvas.drawBitmap(avatarOverlay, null, areaToDraw, null);
        }

        return circleAvatar;
    }

    /**
     * Starts an ACTION_VIEW for the uri and type. If no activity handles the exact type, it
     * retries once with a wildcard subtype. Returns false only when that retry throws.
     */
    public static boolean openMediaViewer(Activity activity, Uri mediaUri, String mimeType) {
        boolean success = true;
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setDataAndType(mediaUri, mimeType);
        intent.putExtra("android.intent.extra.showActionIcons", true);
        intent.putExtra("android.intent.extra.finishOnCompletion", false);

        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            try {
                String type = intent.getType();
                String replacement = type.substring(0, type.indexOf('/') + 1) + "*";
                intent.setDataAndType(mediaUri, replacement);
                activity.startActivity(intent);
            } catch (Exception e) {
                success = false;
                Logger.log(TAG, "Unable to open intent to viewMediaFullScreen with uri: " + mediaUri);
            }
        }

        return success;
    }

    /**
     * Reads only the image bounds, so no pixels are decoded. Returns false when the uri cannot be
     * opened or the bounds cannot be read, because BitmapFactory then reports -1 sizes.
     */
    public static boolean isImageOversized(ContentResolver resolver, Uri uri, int maxOutputSize, int maxOutputSegmentSize) {
        boolean isImageOversized = false;
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opt);
            int height = opt.outHeight;
            int width = opt.outWidth;
            // Height is checked against maxOutputSegmentSize and width against maxOutputSize. For
            // example, 4000x3000 with both limits at 2048 is oversized because of its width.
            if ((height > maxOutputSegmentSize) || (width > maxOutputSize)) {
                isImageOversized = true;
            }
        } catch (IOException ioe) {
            Logger.log(TAG, "Could not open uri to determine image size.", ioe);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ee) {
                }
            }
        }
        return isImageOversized;
    }

    /**
     * Returns null if the image cannot be decoded. A FileNotFoundException from opening the uri
     * propagates to the caller.
     */
    public static byte[] loadScaledJpeg(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        Bitmap bitmap = null;
        try {
            bitmap = decodeSampled(resolver, uri);
            // The decoded copy is recycled in finally, after encoding has finished reading it.
            return encodeJpeg(bitmap, 960);
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    public static byte[] loadSquareJpeg(ContentResolver resolver, Uri uri, int dimension) throws FileNotFoundException {
        Bitmap bitmap = decodeSampled(resolver, uri);
        try {
            // A null decode yields null rather than an exception.
            return null == bitmap ? null : squareCropJpeg(bitmap, dimension);
        } finally {
            if (null != bitmap) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Encodes with the longer side capped at 960. Only a scaled copy is recycled, never the
     * caller's bitmap.
     */
    public static byte[] toJpegBytes(Bitmap bitmap) {
        return encodeJpeg(bitmap, 960);
    }


    /**
     * A non-square bitmap has its centered largest square drawn into a dimension x dimension
     * bitmap. A square bitmap goes straight to encodeJpeg, which only shrinks it, so a square
     * smaller than dimension keeps its own size.
     */
    private static byte[] squareCropJpeg(Bitmap bitmap, int dimension) {
        byte[] bytes = null;

        if ((bitmap.getWidth() - bitmap.getHeight()) != 0) {
            Bitmap scaledBitmap = null;
            try {
                scaledBitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);

                Canvas c = new Canvas(scaledBitmap);
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // For a 1200x800 bitmap, side is 800 and the source rect is (200,0,1000,800).
                Rect s = new Rect((bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, (bitmap.getWidth() + side) / 2, (bitmap.getHeight() + side) / 2);
                Rect d = new Rect(0, 0, dimension, dimension);

                c.drawBitmap(bitmap, s, d, paint);

                bytes = encodeJpeg(scaledBitmap, dimension);
            } finally {
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
            }

        } else {
            bytes = encodeJpeg(bitmap, dimension);
        }
        return bytes;
    }

    /**
     * If the bytes do not decode, it returns the input array itself. Otherwise it always
     * re-encodes at quality 70, even when the image is already within maxDimension.
     */
    public static byte[] scaleJpeg(byte[] fileData, int maxDimension) {
        Bitmap source = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
        if (null != source) {
            byte[] result = encodeJpeg(source, maxDimension);
            source.recycle();
            return result;
        }
        return fileData;
    }

    /**
     * Scales with the larger ratio so the image covers the whole box, then centers it and lets the
     * canvas clip the overflow. For example, 1000x500 into 300x300 gives a scale of max(0.3, 0.6)
     * = 0.6, a 600x300 image, left -150 and top 0.
     */
    public static byte[] centerCropJpeg(byte[] fileData, int boxWidth, int boxHeight) {
        Bitmap croppedBitmap = null;
        Bitmap source = BitmapFactory.decodeByteArray(fileData, 0, fileData.length);
        if (source != null && source.getWidth() != 0 && source.getHeight() != 0) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            croppedBitmap = Bitmap.createBitmap(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedBitmap);

            float scale = Math.max((float) boxWidth / (float) source.getWidth(), (float) boxHeight / (float) source.getHeight());

            float scaledWidth = scale * (float) source.getWidth();
            float scaledHeight = scale * (float) source.getHeight();
            float left = (boxWidth - scaledWidth) / 2;
            float top = (boxHeight - scaledHeight) / 2;

            RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

            canvas.drawBitmap(source, null, targetRect, paint);
        }

        // A null croppedBitmap (undecodable or zero-size source) makes this null. Boxes larger
        // than 960 on either side are scaled down here.
        byte[] profileImage = encodeJpeg(croppedBitmap, 960);

        if (null != croppedBitmap) {
            croppedBitmap.recycle();
        }

        if (null != source) {
            source.recycle();
        }

        return profileImage;
    }

    /**
     * Makes two passes over the uri: first a bounds-only read, then a full decode with a sample
     * size chosen from the pixel count. Returns null if the resolver gives no stream.
     */
    private static Bitmap decodeSampled(ContentResolver resolver, Uri uri) throws FileNotFoundException {
        Bitmap scaledBitmap = null;
        InputStream is = null;
        try {
            is = resolver.openInputStream(uri);
            if (is != null) {
                BitmapFactory.Options optionsDef = new BitmapFactory.Options();
                BitmapFactory.Options optionsOnlyDim = new BitmapFactory.Options();
                optionsOnlyDim.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, optionsOnlyDim);
                int height = optionsOnlyDim.outHeight;
                int width = optionsOnlyDim.outWidth;
                int imageSize = width * height;
                // Thresholds are about 2.1M, 5.2M and 12.6M pixels. A 4000x3000 photo (12,000,000
                // pixels) gets 3, which the decoder rounds down to 2 because it uses powers of
                // two.
                if (imageSize < 2048 * 1024) {
                    optionsDef.inSampleSize = 1;
                } else if (imageSize < 2560 * 2048) {
                    optionsDef.inSampleSize = 2;
                } else if (imageSize < 4096 * 3072) {
                    optionsDef.inSampleSize = 3;
                } else {
                    optionsDef.inSampleSize = 4;
                }
                try {
                    // The bounds pass consumed the stream, so it must be rewound. Streams without
                    // mark support throw here and are reopened instead.
                    is.reset();
                } catch (IOException iioe) {
                    // can't reset, open again:
                    try {
                        is.close();
                    } catch (IOException ioException) {
                    }
                    is = resolver.openInputStream(uri);
                }
                scaledBitmap = BitmapFactory.decodeStream(is, null, optionsDef);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                }
            }
        }
        return scaledBitmap;
    }

    /**
     * Scales so the longer side equals dimension, keeping the aspect ratio, then compresses as
     * JPEG at quality 70. Returns null for a null bitmap or a failed compress.
     */
    private static byte[] encodeJpeg(Bitmap bitmap, final int dimension) {
        byte[] result = null;

        if (bitmap != null) {
            Bitmap bitmapResized = bitmap;

            if (bitmapResized != null && (bitmapResized.getWidth() > dimension || bitmapResized.getHeight() > dimension)) {
                // For 1920x1080 with dimension 960, the scale is 0.5, giving 960x540. Casting to
                // int truncates any fraction.
                float xScale = ((float) dimension) / Math.max(bitmapResized.getWidth(), bitmapResized.getHeight());
                int xNewWidth = (int) (bitmapResized.getWidth() * xScale);
                int xNewHeight = (int) (bitmapResized.getHeight() * xScale);
                bitmapResized = Bitmap.createScaledBitmap(bitmapResized, xNewWidth, xNewHeight, true);
            }

            ByteArrayOutputStream jpegStream = null;
            try {
                jpegStream = new ByteArrayOutputStream();

                if (bitmapResized.compress(Bitmap.CompressFormat.JPEG, 70, jpegStream)) {
                    result = jpegStream.toByteArray();
                }
            } finally {

                if (null != jpegStream) {
                    try {
                        jpegStream.close();
                    } catch (IOException ioe) {
                    }
                }

                // The identity check recycles only the scaled copy, never the caller's bitmap.
                if (bitmapResized != bitmap) {
                    bitmapResized.recycle();
                }
            }
        }

        return result;
    }

}
