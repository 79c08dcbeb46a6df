package com.ralnerex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * An extension of the {@link ScrollView} that can report on the state of the scrollable content.
 */
public class CoolScrollView extends ScrollView
{

	/**
	 * Flag to indicate whether the content overflows the visible area, ie: should be noticeably scrollable.
	 */
	private boolean contentOverflows = false;
	/** The last set Height */
	private int lastHeight = 0;

	/**
	 * Optional; when null, no notification is sent.
	 */
	private ScrollListener scrollListener;

	public CoolScrollView(Context context)
	{
		super(context);
	}

	public CoolScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CoolScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Sets a listener to be called when the measured height changes.
	 * 
	 * @param scrollListener The listener to notify {@link ScrollListener#onScrollChanged(boolean, int)}
	 */
	public final void setScrollListener(ScrollListener scrollListener)
	{
		this.scrollListener = scrollListener;
	}

	/**
	 * Reports only when the available height from the measure spec changes. lastHeight starts at
	 * 0, so the first nonzero measure reports. For example, a current height of 500 against an
	 * available 400 reports overflow.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int available = MeasureSpec.getSize(heightMeasureSpec);
		int height = getHeight();

		if (available != lastHeight)
		{
			contentOverflows = height > available;
			lastHeight = available;
			if (scrollListener != null)
			{
				scrollListener.onScrollChanged(contentOverflows, available);
			}
		}
	}
}
