/*
 * Plain holder for one photo layer's state, with getters and setters and no logic. Nothing in it
 * keeps the view and the three bitmaps in step with each other.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** One photo layer: its view, id, original bitmap, effect source, mask result and shape. */
public class ShapeLayer {
    /**
     * Until their setters run, the view and the bitmaps are null and layerId and shapeIndex are 0.
     */
    private ImageView imageView;
    private int layerId;
    private Bitmap baseBitmap, maskBitmap, sourceBitmap;
    private int shapeIndex;

    public ImageView getImageView() {
        return imageView;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public void setBaseBitmap(Bitmap baseBitmap) {
        this.baseBitmap = baseBitmap;
    }

    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    public int getShapeIndex() {
        return shapeIndex;
    }

    public void setShapeIndex(int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }
}
