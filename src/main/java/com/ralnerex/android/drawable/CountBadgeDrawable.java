/*
 * Transparent overlay for the notification badge. When its count is positive, it draws that count,
 * capped at 9, as white bold text near the top-right corner. When the current chat contact is
 * typing, it draws a centred dot ellipsis. setCount only stores the value; the count appears when
 * the owner redraws.
 */
package com.ralnerex.android.drawable;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.ralnerex.android.control.AppControl;
import com.ralnerex.sdk.domain.contact.Contact;

final class CountBadgeDrawable extends Drawable {

    private int count;
    /**
     * Used only for the ellipsis, at 15 density-scaled units; the count gets its own 11-unit
     * paint.
     */
    private final Paint paint = new Paint();

    private final float density;

    public CountBadgeDrawable(Activity activity) {
        density = activity.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
        paint.setTextSize(15 * density);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setAntiAlias(true);
    }

    private void drawEllipsis(Canvas canvas) {
        final String text = ". . .";

        final Rect rect = canvas.getClipBounds();

        final float widths[] = new float[text.length()];
        paint.getTextWidths(text, 0, text.length(), widths);
        float width = 0.0F;
        for (int i = 0; i < widths.length; i++) {
            width += widths[i];
        }

        // Equals (clip width - text width) / 2, which centres the text: a 100 px clip and 20 px of
        // text give x = 100 - 60 = 40.
        final float x = rect.width() - (width + rect.width()) / 2.0F;
        // Integer division: a 48 px clip gives a baseline of 48 - 25 = 23.
        final float y = rect.height() - (rect.height() + 2) / 2;
        canvas.drawText(text, x, y, paint);
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @Override
    public final void draw(Canvas canvas) {
        if (count > 0) {
            // the stored count is capped at 9
            if (count > 9) {
                count = 9;
            }

            final Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(11 * density);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);

            final Rect rect = canvas.getClipBounds();

            final int width = (int)(13 * density);
            // The digit sits 13 density units from the right edge, with its baseline 13 units
            // down; at density 2 with a 96 px clip, x = 70 and y = 26.
            final int x = rect.width() - width;

            canvas.drawText(String.valueOf(count), x, width, paint);
        }

        if (AppControl.isInstanceCreated()) {
            final Contact contact = AppControl.getInstance().getConversationControl().getCurrentChatContact();
            if (contact != null && contact.isTyping()) {
                drawEllipsis(canvas);
            }
        }
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }
}
