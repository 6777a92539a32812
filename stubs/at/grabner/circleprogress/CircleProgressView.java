// Stand-in for Circle-Progress-View's CircleProgressView (at.grabner.circleprogress, not served):
// draws a filled circle, a rim ring, and over it a bar arc from the top for value out of maxValue,
// with optional contour lines at the rim's inner and outer edge.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float maxValue = 100f;
    private float value;
    private int barWidth = 40;
    private int rimWidth = 40;
    private Direction direction = Direction.CW;
    private int fillCircleColor = Color.TRANSPARENT;
    private int rimColor = 0xAA83D0EB;
    private int barColor = 0xFF009688;
    private float innerContourSize = 1f;
    private float outerContourSize = 1f;
    private int contourColor = 0xAA000000;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    /**
     * attrs only reach View here; the library reads its cpv_ layout attributes from them, but this
     * stub applies none, so values must come through the setters.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setBarWidth(int barWidth) {
        this.barWidth = barWidth;
        invalidate();
    }

    public void setRimWidth(int rimWidth) {
        this.rimWidth = rimWidth;
        invalidate();
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public void setFillCircleColor(int fillCircleColor) {
        this.fillCircleColor = fillCircleColor;
        invalidate();
    }

    public void setRimColor(int rimColor) {
        this.rimColor = rimColor;
        invalidate();
    }

    /** With more than one color the bar takes the first; the library blends them along the arc. */
    public void setBarColor(int... barColors) {
        this.barColor = barColors[0];
        invalidate();
    }

    public void setInnerContourSize(float innerContourSize) {
        this.innerContourSize = innerContourSize;
        invalidate();
    }

    public void setOuterContourSize(float outerContourSize) {
        this.outerContourSize = outerContourSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = Math.max(barWidth, rimWidth);
        float radius = (Math.min(width, height) - stroke) / 2f;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillCircleColor);
        canvas.drawCircle(cx, cy, radius - rimWidth / 2f, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(rimColor);
        paint.setStrokeWidth(rimWidth);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(contourColor);
        if (innerContourSize > 0) {
            paint.setStrokeWidth(innerContourSize);
            canvas.drawCircle(cx, cy, radius - rimWidth / 2f, paint);
        }
        if (outerContourSize > 0) {
            paint.setStrokeWidth(outerContourSize);
            canvas.drawCircle(cx, cy, radius + rimWidth / 2f, paint);
        }

        if (maxValue > 0 && value > 0) {
            float sweep = 360f * Math.min(value, maxValue) / maxValue;
            paint.setColor(barColor);
            paint.setStrokeWidth(barWidth);
            // Direction.CW: the arc grows clockwise from twelve o'clock.
            canvas.drawArc(ring, -90f, sweep, false, paint);
        }
    }
}
