// Stand-in for AVLoadingIndicatorView (com.wang.avi, not served): a view that draws a spinning
// arc while it is shown, and hide() stops it and takes the view off screen.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always white: the library's indicatorColor and indicatorName attributes are not read
        // here.
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void hide() {
        // Hides at once, whereas the library's hide may wait until the indicator has been shown
        // for a minimum time before going GONE.
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        // Always one arc; the library draws the chosen indicator and defaults to pulsing balls.
        canvas.drawArc(bounds, angle, 270f, false, paint);
        // Keeps turning as long as the view is shown; a hidden view is not drawn, which stops it.
        angle = (angle + 12f) % 360f;
        postInvalidateOnAnimation();
    }
}
