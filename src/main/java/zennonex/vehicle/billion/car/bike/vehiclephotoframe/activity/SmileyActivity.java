/*
 * Shows every sticker drawable from the category arrays in a single grid and returns the tapped
 * one. onCreate flattens STICKERS, in order, into a list of (category, index) pairs. The adapter
 * draws each pair's drawable, and a tap turns the pair back into a label from CATEGORIES and an
 * index within that category.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

import unnamed.ResourceIds;

/**
 * Every sticker in one grid. A tap returns its category's number as CATAGORY_NAME and its index
 * in that category as SELECT_SMILEY_POSITION.
 */
public class SmileyActivity extends AppCompatActivity {
    /**
     * Parallel to STICKERS: entry i labels STICKERS[i], so both arrays must change together.
     */
    static final String[] CATEGORIES = {"1", "2", "3", "4", "6", "7", "8"};
    static final Integer[][] STICKERS = {ResourceIds.smileyIds1, ResourceIds.smileyIds2, ResourceIds.smileyIds3,
            ResourceIds.smileyIds4, ResourceIds.smileyIds6, ResourceIds.smileyIds7, ResourceIds.smileyIds8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        final ArrayList<int[]> items = new ArrayList<>();
        for (int category = 0; category < STICKERS.length; category++) {
            for (int index = 0; index < STICKERS[category].length; index++) {
                // With two stickers per category, grid position 5 becomes {2, 1}, which returns
                // category "3" and index 1.
                items.add(new int[]{category, index});
            }
        }
        GridView grid = findViewById(R.id.grid_smiley);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused with only its image reset, so scrolling does not
                // create a new ImageView for every cell.
                ImageView imageView = convertView == null ? new ImageView(SmileyActivity.this) : (ImageView) convertView;
                int[] item = items.get(position);
                imageView.setImageResource(STICKERS[item[0]][item[1]]);
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int[] item = items.get(position);
            // The key is CATAGORY_NAME as written, and the receiver must use the same spelling.
            setResult(RESULT_OK, new Intent().putExtra("CATAGORY_NAME", CATEGORIES[item[0]]).putExtra("SELECT_SMILEY_POSITION", item[1]));
            finish();
        });
    }
}
