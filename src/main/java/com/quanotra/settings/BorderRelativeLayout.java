/*
 * A RelativeLayout that draws grey lines on its top, left and right edges, with no bottom line,
 * over its own drawing.
 */
package com.quanotra.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class BorderRelativeLayout extends RelativeLayout {
    
    private Paint mStrokePaint;
    private Rect bounds = new Rect();

    public BorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // ViewGroups skip onDraw by default; without this the lines would never be drawn.
        setWillNotDraw(false);
        mStrokePaint = new Paint();
        mStrokePaint.setARGB(255, 112, 112, 112);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // A width of 5 dp in pixels; for example, density 2 gives 10 px.
        mStrokePaint.setStrokeWidth(5.0f * metrics.density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The stroke is centred on each line, so half of it falls outside the view at the edges.
        bounds.set(0, 0, getWidth(), getHeight());
        
        // Draws the top, left and right edges in turn.
        canvas.drawLine(0, 0, bounds.right, 0, mStrokePaint);
        canvas.drawLine(0, 0, 0, bounds.bottom, mStrokePaint);
        canvas.drawLine(bounds.right, 0, bounds.right, bounds.bottom, mStrokePaint);
    }
}
