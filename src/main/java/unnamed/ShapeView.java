/*
 * Photo layer view: one full-size ImageView whose background is the given bitmap. The view is
 * measured as a square of half the parent's shorter side and placed once, on its first size, by
 * its child index, in rows of two. Opacity changes only that background drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

/** A photo layer: its image view carries the masked bitmap as background. */
public class ShapeView extends StickerTextBase {
    private final ImageView imageView;

    public ShapeView(Context context, Bitmap bitmap, SeekBar opacitySeekBar, View opacityLayout, View navigationMenu, View shapeLayout, View frameLayout, View effectLayout) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        imageView = new ImageView(context);
        imageView.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * A square of half the canvas's shorter side, so that three layers fit on it. The canvas's
     * own size is used once it has one: its second measure pass offers only this view's last width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View canvas = (View) getParent();
        // Example: a 1080x1400 canvas gives side 540. Before the canvas has been laid out its size
        // is 0, so the offered specs are used instead.
        int side = Math.min(canvas.getWidth(), canvas.getHeight()) / 2;
        if (side == 0) {
            side = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec)) / 2;
        }
        // Both specs are EXACTLY the same side, so the view is square whatever the parent offers.
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    /** The n-th layer starts in the n-th quarter of the canvas. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw is 0 only on the first size, so later relayouts keep the position a drag has given
        // the view.
        if (oldw == 0) {
            // Example with w = h = 540: child 1 starts at (0, 0), child 2 at (540, 0), child 3 at
            // (0, 540) and child 4 at (540, 540).
            int n = ((ViewGroup) getParent()).indexOfChild(this) - 1;
            setTranslationX(n % 2 * w);
            setTranslationY(n / 2 * h);
        }
    }

    @Override
    protected void applyOpacity(int alpha) {
        imageView.getBackground().setAlpha(alpha);
    }
}
