/*
 * Displays the bitmap and path that EditActivity holds in its static savedBitmap and outputPath
 * fields.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

/** Shows the image the editor just saved and where it was written. */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Those static fields are read once, just after the layout is set, so they must be set
        // before this activity starts; later changes never reach this screen.
        setContentView(R.layout.activity_save);
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(EditActivity.savedBitmap);
        ((TextView) findViewById(R.id.txt_path)).setText(EditActivity.outputPath);
    }
}
