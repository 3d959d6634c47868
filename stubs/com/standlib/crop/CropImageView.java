package com.standlib.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the crop library's view, which no package registry serves. The image is fitted in
 * the view with a crop rectangle of a fixed aspect ratio, as large as the image allows; a drag
 * moves it. Guidelines show when Guidelines.ON (ON_TOUCH: while touched), the outside is dimmed
 * when the overlay is shown. It never zooms.
 */
public class CropImageView extends View {

    /** When the guidelines show. */
    public enum Guidelines {OFF, ON_TOUCH, ON}

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** In the bitmap's pixels. */
    private final RectF crop = new RectF();
    private Bitmap bitmap;
    private int aspectX = 1, aspectY = 1;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private boolean showOverlay = true, touching;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCrop();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setShowCropOverlay(boolean showOverlay) {
        this.showOverlay = showOverlay;
        invalidate();
    }

    /** The largest rectangle of the aspect ratio, centred. */
    private void resetCrop() {
        if (bitmap != null) {
            float w = bitmap.getWidth(), h = bitmap.getHeight();
            float cw = Math.min(w, h * aspectX / aspectY), ch = cw * aspectY / aspectX;
            crop.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        }
        invalidate();
    }

    public Bitmap getCroppedImage() {
        int left = (int) crop.left, top = (int) crop.top;
        return Bitmap.createBitmap(bitmap, left, top, Math.min(Math.round(crop.width()), bitmap.getWidth() - left),
                Math.min(Math.round(crop.height()), bitmap.getHeight() - top));
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale(), w = bitmap.getWidth(), h = bitmap.getHeight();
        canvas.save();
        canvas.translate((getWidth() - w * s) / 2, (getHeight() - h * s) / 2);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        if (showOverlay) {
            canvas.drawRect(0, 0, w, crop.top, paint);
            canvas.drawRect(0, crop.bottom, w, h, paint);
            canvas.drawRect(0, crop.top, crop.left, crop.bottom, paint);
            canvas.drawRect(crop.right, crop.top, w, crop.bottom, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 / s);
        canvas.drawRect(crop, paint);
        if (guidelines == Guidelines.ON || guidelines == Guidelines.ON_TOUCH && touching) {
            for (int i = 1; i < 3; i++) {
                float x = crop.left + crop.width() * i / 3, y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, paint);
                canvas.drawLine(crop.left, y, crop.right, y, paint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            float s = scale();
            float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, (event.getX() - lastX) / s));
            float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, (event.getY() - lastY) / s));
            crop.offset(dx, dy);
        }
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        lastX = event.getX();
        lastY = event.getY();
        invalidate();
        return true;
    }
}
