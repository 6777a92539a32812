/*
 * A finger-drawing view that keeps its picture in an offscreen bitmap along with a history of
 * strokes. Touch events build a smoothed Path. On lift, the path is drawn into the bitmap with the
 * draw or eraser paint, chosen by mode, and is recorded as a StrokePath. undo and redo move
 * strokes between the history and the redo list, then rebuild the bitmap by replaying every
 * recorded stroke. onDraw shows the bitmap with the unfinished path on top.
 */
package app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import diary.callback.DrawStateListener;

import java.util.ArrayList;

public class DrawingView extends View {

    /**
     * Strokes in drawing order, which redrawAll replays. undonePaths holds undone strokes, and the
     * last one added is redone first.
     */
    private ArrayList<StrokePath> paths;
    private ArrayList<StrokePath> undonePaths;
    Paint bitmapPaint;
    /**
     * Created in onSizeChanged, so drawing, clearing and redrawAll need the view to have been
     * sized first.
     */
    private Bitmap bitmap;
    private Canvas bitmapCanvas;
    private Path currentPath;
    private float lastX, lastY;
    private Paint drawPaint;
    private Paint eraserPaint;
    /**
     * Minimum move in pixels, along either axis, before touchMove extends the path.
     */
    private int tolerance;
    /**
     * 0 draws with drawPaint and 1 erases with eraserPaint. StrokePath.mode uses the same values.
     */
    private int mode;
    /**
     * 1 means no mask filter; 2 to 5 select the filters in setBrushStyle.
     */
    private int brushStyle;
    DrawStateListener listener;

    public DrawingView(Context context, DrawStateListener listener) {
        super(context);
        this.listener = listener;
        lastX = 0;
        lastY = 0;
        tolerance = 4;
        mode = 0;
        brushStyle = 1;
        currentPath = new Path();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        initEraserPaint();
        initDrawPaint();

    }

    private void initEraserPaint() {
        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        // Erasing paints white over the bitmap, matching the white background set in
        // onSizeChanged.
        eraserPaint.setColor(Color.WHITE);
    }

    private void initDrawPaint() {
        drawPaint = new Paint();
        drawPaint.setMaskFilter(null);
        drawPaint.setAntiAlias(true);
        drawPaint.setDither(true);
        drawPaint.setColor(Color.BLACK);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void redrawAll() {

        // A fresh bitmap of the same size drops every stroke, including undone ones, before the
        // replay.
        bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        // The replay overwrites both paints and brushStyle, so the user's current choices are
        // copied here and put back after the loop.
        Paint chosenPaint = new Paint(drawPaint), chosenEraser = new Paint(eraserPaint);
        int chosenStyle = brushStyle;
        for (StrokePath strokePath : paths) {
            int brush = strokePath.brushStyle;
            // The width is set first, because setBrushStyle sizes the mask filter from it.
            drawPaint.setStrokeWidth(strokePath.getStrokeWidth());
            if (brush != 1) {
                // setBrushStyle also overwrites the view's brushStyle and mask filter.
                setBrushStyle(brush);
            } else {
                setBrushStyle(1);
            }
            if (strokePath.shader != null)
                drawPaint.setShader(strokePath.shader);
            else
                drawPaint.setShader(null);
            if (strokePath.mode == 0) {
                drawPaint.setColor(strokePath.getColor());
                bitmapCanvas.drawPath(strokePath.getPath(), drawPaint);
            } else {
                eraserPaint.setStrokeWidth(strokePath.getStrokeWidth());
                bitmapCanvas.drawPath(strokePath.getPath(), eraserPaint);
            }
        }
        drawPaint.set(chosenPaint);
        eraserPaint.set(chosenEraser);
        brushStyle = chosenStyle;
        invalidate();
    }

    private void touchDown(float xPt, float yPt) {
        currentPath.reset();
        currentPath.moveTo(xPt, yPt);
        lastX = xPt;
        lastY = yPt;
        listener.onStrokeStarted();
    }

    private void touchMove(float xPt, float yPt) {
        float dx = Math.abs(xPt - lastX);
        float dy = Math.abs(yPt - lastY);

        // Moves below tolerance on both axes are dropped, e.g. a 3 px jitter adds nothing.
        if (dx >= tolerance || dy >= tolerance) {
            // Smooths the line by using the last point as the control point and the midpoint as
            // the end, e.g. a last point of (0,0) and a touch at (10,0) give a curve ending at
            // (5,0).
            currentPath.quadTo(lastX, lastY, (xPt + lastX) / 2, (yPt + lastY) / 2);
            lastX = xPt;
            lastY = yPt;

        }
    }

    private void touchUp(float xPt, float yPt) {
        // The final segment runs straight to the lift point, closing the gap left by the midpoint
        // curves.
        currentPath.lineTo(xPt, yPt);
        if (mode == 0) {
            bitmapCanvas.drawPath(currentPath, drawPaint);
            StrokePath strokePath = new StrokePath(currentPath, drawPaint.getColor());
            strokePath.setStrokeWidth((int) drawPaint.getStrokeWidth());
            if (drawPaint.getMaskFilter() != null)
                strokePath.brushStyle = brushStyle;
            if (drawPaint.getShader() != null)
                strokePath.shader = (BitmapShader) drawPaint.getShader();
            strokePath.mode = 0;
            paths.add(strokePath);
        } else {
            bitmapCanvas.drawPath(currentPath, eraserPaint);
            StrokePath strokePath = new StrokePath(currentPath, eraserPaint.getColor());
            strokePath.setStrokeWidth((int) eraserPaint.getStrokeWidth());
            strokePath.mode = 1;
            paths.add(strokePath);
        }

        // A new Path is needed because the StrokePath keeps the old object, and resetting that
        // object would wipe the recorded stroke. A new stroke also empties the redo list.
        currentPath = new Path();
        undonePaths.clear();
    }

    public void clearCanvas() {
        // CLEAR mode makes every pixel transparent, so the white view background shows through.
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        listener.onCanvasCleared();
        invalidate();
    }

    /**
     * In both modes the shader and mask filter are removed from drawPaint. brushStyle keeps its
     * value until setPattern or setBrushStyle applies it again.
     */
    public void setEraser(boolean enable) {
        drawPaint.setShader(null);
        drawPaint.setMaskFilter(null);
        if (enable) {
            mode = 1;
        } else {
            mode = 0;
        }
    }

    public int getColor() {
        return drawPaint.getColor();
    }

    public void setColor(int color) {
        drawPaint.setColor(color);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPaintStrokeWidth() {
        return (int) drawPaint.getStrokeWidth();
    }

    public int getPaintOpacity() {
        return drawPaint.getAlpha();
    }

    public int getEraserStrokeWidth() {
        return (int) eraserPaint.getStrokeWidth();
    }

    public void setPaintStrokeWidth(int strokeWidth) {
        drawPaint.setStrokeWidth(strokeWidth);
    }

    public void redo() {
        // Switching to draw mode first also strips the shader and mask filter, and redrawAll
        // restores that stripped paint when it finishes.
        setEraser(false);
        Log.v("DRAW_TEST", "UndopathsAndpaints size: " + undonePaths.size());
        Log.v("DRAW_TEST", "pathsAndpaints size: " + paths.size());
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.get(undonePaths.size() - 1));
            undonePaths.remove(undonePaths.size() - 1);
            // true tells the listener the redo list is now empty; undo reports an empty history
            // the same way.
            if (undonePaths.size() == 0) listener.onUndonePathsChanged(true);
            else listener.onUndonePathsChanged(false);
        }
        redrawAll();
    }

    public void undo() {
        setEraser(false);
        if (paths.size() > 0) {
            undonePaths.add(paths.get(paths.size() - 1));
            paths.remove(paths.size() - 1);
            if (paths.size() == 0) listener.onPathsChanged(true);
            else listener.onPathsChanged(false);
        }
        redrawAll();
    }

    public int getPathSize() {
        return paths.size();
    }

    public int getUndonePathSize() {
        return undonePaths.size();
    }

    public void setEraserStrokeWidth(int strokeWidth) {
        eraserPaint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        if (mode == 0)
            canvas.drawPath(currentPath, drawPaint);
        else
            canvas.drawPath(currentPath, eraserPaint);

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldW, int oldH) {
        super.onSizeChanged(width, height, oldW, oldH);
        Log.v("DRAW_TEST", "w " + width + ", h " + height);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmapCanvas = new Canvas(bitmap);
        this.setBackgroundColor(Color.WHITE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xPt = event.getX();
        float yPt = event.getY();

        // Returning true keeps the gesture's MOVE and UP events coming after DOWN. Other actions
        // are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(xPt, yPt);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(xPt, yPt);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchUp(xPt, yPt);
                invalidate();
                break;
        }
        return true;
    }

    public void setPattern(int pattern) {

        // Switches back to draw mode and applies the current brush style again, so its mask filter
        // is resized from the present stroke width.
        mode = 0;
        setBrushStyle(brushStyle);
    }

    public void setBrushStyle(int brushStyle) {

        this.brushStyle = brushStyle;
        // A value outside 1..5 is stored in brushStyle but leaves the previous mask filter in
        // place.
        switch (brushStyle) {
            case 2:
                // The blur radius is a third of the stroke width, e.g. width 30 gives 10.
                drawPaint.setMaskFilter(new BlurMaskFilter(drawPaint.getStrokeWidth() / 3, BlurMaskFilter.Blur.SOLID));
                break;
            case 3:
                drawPaint.setMaskFilter(new BlurMaskFilter(drawPaint.getStrokeWidth() / 3, BlurMaskFilter.Blur.NORMAL));
                break;
            case 4:
                // The blur radius here is a sixth of the width, e.g. 6 for width 36; style 5 uses
                // a fixed 8.2.
                EmbossMaskFilter emboss2 = new EmbossMaskFilter(new float[]{1, 1, 5}, 0.4f, 15, ((drawPaint.getStrokeWidth() / 3) * 0.5f));
                drawPaint.setMaskFilter(emboss2);
                break;
            case 5:
                EmbossMaskFilter emboss1 = new EmbossMaskFilter(new float[]{1, 1, 5}, 0.4f, 10, 8.2f);
                drawPaint.setMaskFilter(emboss1);
                break;
            case 1:
                drawPaint.setMaskFilter(null);
                break;
        }
    }

    public void setOpacity(int opacity) {
        drawPaint.setAlpha(opacity);
    }

    public void setNextBtn(boolean enable) {
    }
}
