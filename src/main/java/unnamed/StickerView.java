/*
 * Sticker item: one ImageView showing the given drawable, with RelativeLayout params that centre
 * the item when its parent is a RelativeLayout.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/** A sticker: its drawable, starting in the middle of the canvas. */
public class StickerView extends StickerTextBase {

    public StickerView(Context context, Drawable drawable, SeekBar opacitySeekBar, View navigationMenu, View opacityLayout, View shapeLayout, View frameLayout, View effectLayout) {
        // This constructor takes navigationMenu before opacityLayout, unlike the base, and passes
        // the two on in the base's order.
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(drawable);
        addView(imageView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }
}
