/*
 * Screen for entering a text and picking its colour, font, pattern and gradient from four
 * spinners. Done trims the text. An empty text gets a toast and the screen stays open. Otherwise
 * the spinner positions become result extras and the screen finishes with RESULT_OK.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

import unnamed.LayerStore;
import unnamed.ResourceIds;
import unnamed.TextSticker;
import unnamed.ToastUtil;

/**
 * A text with a choice of colour, font, pattern (or none) and gradient (or none). Done returns
 * them as the extras EditActivity reads; empty text returns nothing.
 */
public class AddtextActivity extends AppCompatActivity {
    /**
     * Parallel arrays: the colour spinner's position indexes COLORS directly, so both arrays must
     * keep the same length and order.
     */
    static final String[] COLOR_NAMES = {"Black", "White", "Red", "Green", "Blue", "Yellow"};
    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    EditText editText;
    Spinner colorSpinner, fontSpinner, patternSpinner, shaderSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtext);
        editText = findViewById(R.id.edit_text);
        colorSpinner = spinner(R.id.spinner_color, COLOR_NAMES);
        // Font positions index LayerStore.fontNames, and the result carries that position, not the
        // file name.
        fontSpinner = spinner(R.id.spinner_font, LayerStore.fontNames);
        patternSpinner = spinner(R.id.spinner_pattern, choices("Pattern", ResourceIds.patternIds.length));
        shaderSpinner = spinner(R.id.spinner_shader, choices("Gradient", TextSticker.GRADIENTS.length));
        findViewById(R.id.btn_done).setOnClickListener(v -> done());
    }

    private Spinner spinner(int id, String[] items) {
        Spinner spinner = findViewById(id);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, items));
        return spinner;
    }

    /** "No name" first, then "name 1" to "name count". */
    private static String[] choices(String name, int count) {
        String[] items = new String[count + 1];
        items[0] = "No " + name;
        for (int i = 1; i <= count; i++) {
            items[i] = name + " " + i;
        }
        return items;
    }

    private void done() {
        String text = editText.getText().toString().trim();
        if (text.isEmpty()) {
            ToastUtil.showToast(getApplicationContext(), "Please enter text");
            return;
        }
        // Spinner position 0 means none, so it maps to enabled false with index 0. Position 2 maps
        // to enabled true with index 1, the second pattern or gradient.
        int pattern = patternSpinner.getSelectedItemPosition(), shader = shaderSpinner.getSelectedItemPosition();
        // These extra key strings are the contract with the activity that reads the result;
        // renaming one here breaks that reading.
        setResult(RESULT_OK, new Intent().putExtra("TEXT", text)
                .putExtra("TEXT_COLOR", COLORS[colorSpinner.getSelectedItemPosition()])
                .putExtra("TEXT_TYPEFACE_POS", fontSpinner.getSelectedItemPosition())
                .putExtra("TEXT_PATTERN_POS", Math.max(pattern - 1, 0))
                .putExtra("TEXT_PATTERN_ENABLED", pattern > 0)
                .putExtra("TEXT_SHADER_POS", Math.max(shader - 1, 0))
                .putExtra("TEXT_SHADER_ENABLED", shader > 0));
        finish();
    }
}
