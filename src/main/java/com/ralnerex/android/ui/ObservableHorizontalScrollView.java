/*
 * A horizontal scroll view that reports each new left scroll offset to one optional
 * PositionListener.
 */
package com.ralnerex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    private PositionListener scrollListener = null;

    public ObservableHorizontalScrollView(final Context context) {
        super(context);
    }

    public ObservableHorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Holds a single listener; a new call replaces the old one, and passing null stops reports.
     */
    public final void setScrollListener(final PositionListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Only the new horizontal offset is passed on, after super has handled the change;
            // vertical values are ignored.
            scrollListener.onPositionSelected(l);
        }
    }
}
