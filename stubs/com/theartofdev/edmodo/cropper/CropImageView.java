// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper, not served):
// shows a bitmap fitted in the view with a crop window over it (drag inside to move it, drag an
// edge or corner to resize it; it starts as the whole image), rotates the image and the window by
// rotateImage, and getCroppedImageAsync hands the bitmap inside the window to the
// OnCropImageCompleteListener on the main thread.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView here, whereas the library's CropImageView is a FrameLayout that holds an image
 * view and a crop overlay.
 */
public class CropImageView extends ImageView {

    private Bitmap bitmap;
    /** The crop window in the shown bitmap's pixels. */
    private final RectF cropRect = new RectF();
    private final RectF shownRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private OnCropImageCompleteListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean moveLeft, moveTop, moveRight, moveBottom;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ImageView.ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f * context.getResources().getDisplayMetrics().density);
        dimPaint.setColor(0x88000000);
    }

    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ImageView.ScaleType.valueOf(scaleType.name()));
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        super.setImageBitmap(bitmap);
    }

    /** Turns the image and the crop window by degrees, clockwise for positive values. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        RectF turned = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(turned);
        matrix.postTranslate(-turned.left, -turned.top);
        matrix.mapRect(cropRect);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        super.setImageBitmap(bitmap);
    }

    public void getCroppedImageAsync() {
        if (bitmap == null) return;
        // The crop runs on the main thread inside this post, whereas the library crops on a
        // background worker and only delivers the result on the main thread, so a large bitmap
        // stalls the UI here.
        mainHandler.post(() -> {
            int left = Math.max(0, Math.round(cropRect.left));
            int top = Math.max(0, Math.round(cropRect.top));
            int width = Math.max(1, Math.min(bitmap.getWidth(), Math.round(cropRect.right)) - left);
            int height = Math.max(1, Math.min(bitmap.getHeight(), Math.round(cropRect.bottom)) - top);
            Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, width, height);
            if (listener != null) listener.onCropImageComplete(this, new CropResult(cropped));
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        mapToView(shownRect);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageMatrix().mapRect(image);
        image.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(image.left, image.top, image.right, shownRect.top, dimPaint);
        canvas.drawRect(image.left, shownRect.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, shownRect.top, shownRect.left, shownRect.bottom, dimPaint);
        canvas.drawRect(shownRect.right, shownRect.top, image.right, shownRect.bottom, dimPaint);
        canvas.drawRect(shownRect, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapToView(shownRect);
                float slop = 24f * getResources().getDisplayMetrics().density;
                if (event.getX() < shownRect.left - slop || event.getX() > shownRect.right + slop
                        || event.getY() < shownRect.top - slop || event.getY() > shownRect.bottom + slop) return false;
                moveLeft = Math.abs(event.getX() - shownRect.left) < slop;
                moveRight = !moveLeft && Math.abs(event.getX() - shownRect.right) < slop;
                moveTop = Math.abs(event.getY() - shownRect.top) < slop;
                moveBottom = !moveTop && Math.abs(event.getY() - shownRect.bottom) < slop;
                if (!moveLeft && !moveRight && !moveTop && !moveBottom) {
                    // A touch inside the window away from its edges moves the whole window.
                    moveLeft = moveRight = moveTop = moveBottom = true;
                }
                lastX = event.getX();
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float scale = getImageMatrix().mapRadius(1f);
                float dx = (event.getX() - lastX) / scale, dy = (event.getY() - lastY) / scale;
                lastX = event.getX();
                lastY = event.getY();
                float min = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
                if (moveLeft && moveRight) {
                    dx = Math.max(-cropRect.left, Math.min(bitmap.getWidth() - cropRect.right, dx));
                    cropRect.offset(dx, 0);
                } else if (moveLeft) {
                    cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - min));
                } else if (moveRight) {
                    cropRect.right = Math.min(bitmap.getWidth(), Math.max(cropRect.right + dx, cropRect.left + min));
                }
                if (moveTop && moveBottom) {
                    dy = Math.max(-cropRect.top, Math.min(bitmap.getHeight() - cropRect.bottom, dy));
                    cropRect.offset(0, dy);
                } else if (moveTop) {
                    cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - min));
                } else if (moveBottom) {
                    cropRect.bottom = Math.min(bitmap.getHeight(), Math.max(cropRect.bottom + dy, cropRect.top + min));
                }
                invalidate();
                return true;
        }
        return true;
    }

    private void mapToView(RectF out) {
        getImageMatrix().mapRect(out, cropRect);
        out.offset(getPaddingLeft(), getPaddingTop());
    }

    /**
     * Only FIT_CENTER exists here; the library's ScaleType also has CENTER, CENTER_CROP and
     * CENTER_INSIDE.
     */
    public enum ScaleType {
        FIT_CENTER
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /**
     * Holds only the bitmap; the library's CropResult also carries the URI, the error, the crop
     * rectangle and the rotation.
     */
    public static class CropResult {

        private final Bitmap bitmap;

        CropResult(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}
