/*
 * Decodes an image file in two passes: first only its size is read, then the pixels are decoded
 * with a power-of-two sample size that brings the longer side to MAX_SIDE or below.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

public class BitmapLoader {

    /** Longest side, in pixels, that a loaded photo keeps at most (halved until it fits). */
    static final int MAX_SIDE = 1024;

    /** Decodes the file at the uri's path, sampled down to MAX_SIDE. Null when it can't be read. */
    public static Bitmap loadBitmap(Uri uri) {
        String path = uri.getPath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Example: 4000x3000 tries 4000, then 2000, then 1000, so sample ends at 4 and the bitmap
        // comes out about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // A fresh Options object is used so that inJustDecodeBounds is false again and real pixels
        // are decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
