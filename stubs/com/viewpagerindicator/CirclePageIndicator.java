/*
 * Stand-in for the ViewPagerIndicator library (com.viewpagerindicator.CirclePageIndicator; Maven
 * Central serves it only as an apklib). A plain stand-in written from the app's calls
 * (PreziActivity); not the library's code.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a {@link ViewPager}, with the current page's dot filled. The
 * indicator listens to the pager itself and passes the pager's page changes on to the listener
 * set with {@link #setOnPageChangeListener}.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float RADIUS_DP = 4f;
    private static final float GAP_DP = 8f;

    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private boolean centered;

    /**
     * Made from a layout.
     *
     * @param context the screen
     * @param attrs   the layout attributes
     */
    public CirclePageIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final float density = context.getResources().getDisplayMetrics().density;
        radius = RADIUS_DP * density;
        gap = GAP_DP * density;
        filled.setStyle(Paint.Style.FILL);
        filled.setColor(Color.DKGRAY);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(density);
        outline.setColor(Color.GRAY);
    }

    /**
     * Follows a pager: the dots show its pages, and its page changes come to this indicator.
     *
     * @param viewPager the pager, which must have its adapter set
     * @throws IllegalStateException when the pager has no adapter
     */
    public void setViewPager(final ViewPager viewPager) {
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("the ViewPager has no adapter");
        }
        pager = viewPager;
        pager.setOnPageChangeListener(this);
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    /**
     * Sets whether the row of dots is centred (obfuscated name kept from the app's call); when
     * not, it starts at the left padding.
     *
     * @param value true to centre the dots
     */
    public void a(final boolean value) {
        centered = value;
        invalidate();
    }

    /**
     * @param pageChangeListener told of the followed pager's page changes, or null
     */
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener pageChangeListener) {
        listener = pageChangeListener;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(final int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int count = pageCount();
        final int wantedWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * radius + Math.max(0, count - 1) * gap);
        final int wantedHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + 2);
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        final int count = pageCount();
        if (count == 0) {
            return;
        }
        final float rowWidth = count * 2 * radius + (count - 1) * gap;
        float x = getPaddingLeft() + radius;
        if (centered) {
            final float inner = getWidth() - getPaddingLeft() - getPaddingRight();
            x += Math.max(0f, (inner - rowWidth) / 2f);
        }
        final float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int page = 0; page < count; page++) {
            canvas.drawCircle(x, y, radius, page == currentPage ? filled : outline);
            x += 2 * radius + gap;
        }
    }

    private int pageCount() {
        if (pager == null) {
            return 0;
        }
        final PagerAdapter adapter = pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }
}
