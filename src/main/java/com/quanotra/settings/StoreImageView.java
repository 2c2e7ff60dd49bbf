/*
 * An image view that sizes itself to keep its drawable's aspect ratio. It also draws a gray
 * stroked rectangle over the whole view as a border, after the image itself is drawn.
 */
package com.quanotra.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class StoreImageView extends ImageView {

	public StoreImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final DisplayMetrics dm = getResources().getDisplayMetrics();
		mStrokePaint.setARGB(255, 112, 112, 112);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		// The width is 5 dp in pixels; for example, at density 2 it is 10 px.
		mStrokePaint.setStrokeWidth(5 * dm.density);
	}
	
	private Rect bounds = new Rect();
	
	/**
	 * Field initializers run before the constructor body, so this paint already exists when the
	 * constructor styles it.
	 */
	private Paint mStrokePaint = new Paint();
	
	private Rect outline = new Rect();

	// Keeps the drawable's aspect ratio, driven by an exact height or else by the width.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();
		
		if (d != null) {
			int h, w;
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
				h = MeasureSpec.getSize(heightMeasureSpec);
				// For example, an exact height of 200 with a 400x300 drawable gives w =
				// ceil(200*400/300) = 267.
				w = (int) Math.ceil(((float) h * d.getIntrinsicWidth()) / d.getIntrinsicHeight());
			} else {
				w = MeasureSpec.getSize(widthMeasureSpec);
				// The width size is used whatever its mode, then the height is scaled from it.
				h = (int) Math.ceil(((float) w * d.getIntrinsicHeight()) / d.getIntrinsicWidth());
			}
			
			setMeasuredDimension(w, h);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		bounds.set(0, 0, getWidth(), getHeight());
		outline.left = 0;
		outline.top = 0;
		outline.right = bounds.right;
		outline.bottom = bounds.bottom;
		// A stroke is centred on the rectangle's edges, so half of it falls outside the view and
		// is clipped.
		canvas.drawRect(outline, mStrokePaint);
	}
	
}
