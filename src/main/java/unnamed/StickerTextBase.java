/*
 * Base FrameLayout for movable items, which consumes every touch itself. Down starts a long-press
 * timer. Movement past the touch slop cancels the timer and drags the view by raw screen deltas.
 * Up without a drag or a long press becomes a click. A long press calls select, which rebinds the
 * one shared opacity bar to this item's opacity field and to applyOpacity, the hook that
 * subclasses override.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * Touch behaviour that photo layers, stickers and texts share. A drag moves the item, a tap is
 * performClick(), and a long press selects it: a border shows, the menu and the shape, frame and
 * effect panels hide, and the opacity bar shows, bound to this item's opacity.
 */
public class StickerTextBase extends FrameLayout {
    private final SeekBar opacitySeekBar;
    private final View opacityLayout, navigationMenu, shapeLayout, frameLayout, effectLayout;
    private final int touchSlop;
    /**
     * The result of performLongClick is kept so that ACTION_UP can tell a finished long press from
     * a tap; the listener set in the constructor returns true.
     */
    private final Runnable longPress = () -> longPressed = performLongClick();
    private float lastX, lastY;
    private boolean moved, longPressed;
    private int opacity = 255;

    public StickerTextBase(Context context, SeekBar opacitySeekBar, View opacityLayout, View navigationMenu, View shapeLayout, View frameLayout, View effectLayout) {
        super(context);
        this.opacitySeekBar = opacitySeekBar;
        this.opacityLayout = opacityLayout;
        this.navigationMenu = navigationMenu;
        this.shapeLayout = shapeLayout;
        this.frameLayout = frameLayout;
        this.effectLayout = effectLayout;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnLongClickListener(v -> {
            select();
            return true;
        });
    }

    private void select() {
        GradientDrawable border = new GradientDrawable();
        // Example: at density 3.0 the border is 6 px wide.
        border.setStroke(Math.round(2 * getResources().getDisplayMetrics().density), 0xFFFF9800);
        setForeground(border);
        navigationMenu.setVisibility(GONE);
        shapeLayout.setVisibility(GONE);
        frameLayout.setVisibility(GONE);
        effectLayout.setVisibility(GONE);
        opacityLayout.setVisibility(VISIBLE);
        // The bar is shared by all items and still holds the previously selected item's listener.
        // Clearing it first keeps setProgress from writing this item's opacity into that other
        // item.
        opacitySeekBar.setOnSeekBarChangeListener(null);
        opacitySeekBar.setProgress(opacity);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The value is kept here so the bar starts from it the next time this item is
                // selected.
                opacity = progress;
                applyOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void deselect() {
        // Removes only the border; the panels that select hid stay hidden, and the bar keeps this
        // item's listener.
        setForeground(null);
    }

    /** Shows this item at the given opacity, 0 to 255. */
    protected void applyOpacity(int alpha) {
        setAlpha(alpha / 255f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                longPressed = false;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used because the view itself moves, so coordinates
                // local to it would shift under the finger.
                float dx = event.getRawX() - lastX, dy = event.getRawY() - lastY;
                if (!moved && Math.hypot(dx, dy) < touchSlop) {
                    // Returning here skips the lastX/lastY update, so deltas keep counting from
                    // the down point until the slop is passed. With an 8 px slop, moves of 5 px
                    // and then 9 px leave the view still at first and then shift it 9 px at once.
                    return true;
                }
                moved = true;
                removeCallbacks(longPress);
                setX(getX() + dx);
                setY(getY() + dy);
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (!moved && !longPressed) {
                    performClick();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                break;
        }
        lastX = event.getRawX();
        lastY = event.getRawY();
        return true;
    }
}
