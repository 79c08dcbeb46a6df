/*
 * Draws a horizontal row of filled circles, one per item, with the circle at the current index in
 * a second color and the rest in a muted one. init converts the radius and gap from
 * density-independent units to pixels. onMeasure sizes the view to fit exactly the row of circles
 * plus padding, and onDraw places each circle along that row. setTotal forces a new layout because
 * the width changes, while setCurrent only forces a redraw.
 */
package com.ralnerex.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BulletView extends View {
	private int total = 1;
	/**
	 * Index of the highlighted circle; starts at 0.
	 */
	private int currentIndex;
	
	private static final int RADIUS = 3;
	private static final int PADDING = 4;
	private int radius, padding;
	private float scale;
	
	private Paint paintInactive, paintActive;
	
	public BulletView(Context context, AttributeSet attrs, int defStyle) {
	     super(context, attrs, defStyle);
	     init(context);
	}
	
	public BulletView(Context context, AttributeSet attrs) {
	     super(context, attrs);
	     init(context);
	}
	
	public BulletView(Context context) {
	     super(context);
	     init(context);
	}
	
	private void init(Context context){
		paintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintInactive.setColor(0xffbacadb);
		paintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintActive.setColor(0xff69aef9);
		
		this.scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates, so with a density of 2.0 this gives a radius of 6px and a gap of
		// 8px.
		this.radius = (int) (RADIUS * scale);
		this.padding = (int) (PADDING * scale);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		for(int i = 0; i < total; i++) {
			Paint p;
			if(i == currentIndex) {
				p = paintActive;
			} else {
				p = paintInactive;
			}
			// Each circle's centre is one radius in from the left padding, and each step adds a
			// diameter plus a gap; with radius 6 and gap 8, i=2 gives 6+20*2=46.
			int x = radius + (radius * 2 + padding) * i + this.getPaddingLeft();
			int y = radius + this.getPaddingTop();
			canvas.drawCircle(x, y, radius, p);
		}
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// The measure specs are ignored; with total 3, radius 6 and gap 8 this gives 36+16=52 px.
		int w = total * 2 * radius + (total - 1) * padding;
		int h = radius * 2;
		setMeasuredDimension(
				this.getPaddingLeft() + w + this.getPaddingRight(),
				this.getPaddingTop() + h + this.getPaddingBottom()
				);
	}
	
	public synchronized void setTotal(int total) {
		if(total < 1) {
			throw new IllegalArgumentException("argument should be > 0");
		}
		this.total = total;
		// Width depends on total, so a re-measure is needed.
		this.requestLayout();
	}
	
	public synchronized void setCurrent(int currentIndex) {
		if(currentIndex >= total) {
			throw new IllegalArgumentException("argument should be < total");
		}
		this.currentIndex = currentIndex;
		// Size is unchanged, so a redraw is enough.
		this.invalidate();
	}
}
