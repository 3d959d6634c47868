/*
 * Opens a numbered PNG from the app's assets and decodes it, returning null instead of throwing
 * when the asset can't be opened.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/** Frames live in the assets folder frames/ as 0.png to 14.png. */
public class ThumbnailLoader {
    private final Context context;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    /** Frame index, or null when it can't be read. */
    public Bitmap loadThumbnail(int index) {
        // Example: index 3 opens frames/3.png; try-with-resources closes the stream on both the
        // return and the error path.
        try (InputStream in = context.getAssets().open("frames/" + index + ".png")) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
