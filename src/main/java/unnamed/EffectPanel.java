/*
 * RecyclerView adapter that draws one square TextView tile per name and remembers the last tapped
 * position in selected. A tap stores that position, rebinds every tile so that only the new one
 * takes selectedColor, then tells the required effect listener and, if one is set, the value
 * listener, both with the same index.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One square tile per effect name. Tiles take tileColor, the tapped one selectedColor; a tap
 * reports its position to both listeners.
 */
public class EffectPanel extends RecyclerView.Adapter<EffectPanel.TileHolder> {

    public interface OnEffectSelectedListener {
        void onEffectSelected(int index);
    }

    public interface OnValueChangedListener {
        void onValueChanged(int value);
    }

    private final String[] names;
    private final OnEffectSelectedListener effectListener;
    private OnValueChangedListener valueListener;
    /**
     * tileColor and selectedColor are colour resource ids, resolved through ContextCompat.getColor
     * at bind time, not ARGB values.
     */
    private final int tileColor, selectedColor, tileSizeDp;
    private int selected;

    /** markFirst: whether the first tile starts marked as tapped; otherwise none does. */
    public EffectPanel(String[] names, OnEffectSelectedListener effectListener, int tileColor, int selectedColor, int tileSizeDp, boolean markFirst) {
        this.names = names;
        this.effectListener = effectListener;
        this.tileColor = tileColor;
        this.selectedColor = selectedColor;
        this.tileSizeDp = tileSizeDp;
        // -1 matches no position, so with markFirst false every tile binds with tileColor until
        // the first tap.
        selected = markFirst ? 0 : -1;
    }

    public void setValueListener(OnValueChangedListener valueListener) {
        this.valueListener = valueListener;
    }

    @Override
    public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tile = new TextView(parent.getContext());
        // Example: 64 dp at density 2.0 gives 128 px, used for both width and height.
        int size = Math.round(tileSizeDp * parent.getResources().getDisplayMetrics().density);
        tile.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        tile.setGravity(Gravity.CENTER);
        tile.setTextColor(0xFFFFFFFF);
        return new TileHolder(tile);
    }

    @Override
    public void onBindViewHolder(final TileHolder holder, int position) {
        holder.tile.setText(names[position]);
        holder.tile.setBackgroundColor(ContextCompat.getColor(holder.tile.getContext(), position == selected ? selectedColor : tileColor));
        holder.tile.setOnClickListener(v -> {
            // The holder's position is read at tap time because the position bound earlier can be
            // stale after the list changes.
            int tapped = holder.getAdapterPosition();
            selected = tapped;
            notifyDataSetChanged();
            // effectListener is called without a null check, so the constructor must receive a
            // non-null listener.
            effectListener.onEffectSelected(tapped);
            if (valueListener != null) {
                valueListener.onValueChanged(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class TileHolder extends RecyclerView.ViewHolder {
        final TextView tile;

        TileHolder(TextView tile) {
            super(tile);
            this.tile = tile;
        }
    }
}
