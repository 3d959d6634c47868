/*
 * Text item: one centred TextView at 36 sp whose paint carries at most one shader. setPattern and
 * setShader both write that same shader, so the last call that sets one wins. setPattern with on
 * false removes a gradient too, while setShader with on false changes nothing.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/** A text: its colour and font, filled with a repeating pattern tile or a two-colour gradient. */
public class TextSticker extends StickerTextBase {

    /** The gradients that setShader picks from: top colour, bottom colour. */
    public static final int[][] GRADIENTS = {{0xFFFF5722, 0xFFFFEB3B}, {0xFF2196F3, 0xFF4CAF50}, {0xFF9C27B0, 0xFFE91E63}};

    private final TextView textView;

    public TextSticker(Context context, SeekBar opacitySeekBar, View opacityLayout, View navigationMenu, View shapeLayout, View frameLayout, View effectLayout) {
        super(context, opacitySeekBar, opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /** On: the letters show ResourceIds.patternIds[index], repeated. Off: the plain colour. */
    public void setPattern(int index, boolean on) {
        Shader shader = null;
        if (on) {
            // The tile is decoded from resources on every call, and index must lie within
            // ResourceIds.patternIds.
            shader = new BitmapShader(BitmapFactory.decodeResource(getResources(), ResourceIds.patternIds[index]), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        textView.getPaint().setShader(shader);
        // Changing the paint's shader does not by itself redraw the view, so a redraw is
        // requested.
        textView.invalidate();
    }

    /** On: the letters show GRADIENTS[index], mirrored every line height. Off: left as it is. */
    public void setShader(int index, boolean on) {
        if (on) {
            // Example: with a 50 px line height, the top colour sits at y 0, the bottom colour at
            // 50 and the top colour again at 100. The height is read now, so a later change of
            // text size does not rescale the gradient.
            textView.getPaint().setShader(new LinearGradient(0, 0, 0, textView.getLineHeight(), GRADIENTS[index][0], GRADIENTS[index][1], Shader.TileMode.MIRROR));
            textView.invalidate();
        }
    }
}
