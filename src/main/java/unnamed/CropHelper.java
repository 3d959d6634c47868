/*
 * Sends a photo to CropImageActivity and unwraps its answer. A caller chains createBuilder(uri),
 * any setters and start(activity), all of which write extras into one Intent. The caller's
 * onActivityResult then sees CROP_REQUEST_CODE and hands the returned data to getResult, which
 * wraps the EXTRA_RESULT uri in a CropResult.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.standlib.crop.CropImageActivity;
import com.standlib.crop.CropImageView;

/**
 * Opens the crop screen for request code 203 and reads its result. The screen answers RESULT_OK
 * with the cropped JPEG's uri, or 204 when the photo can't be read or written.
 */
public class CropHelper {
    public static final int CROP_REQUEST_CODE = 203;

    public static Builder createBuilder(Uri uri) {
        return new Builder(uri);
    }

    /** Null for null data, which a cancelled crop gives. */
    public static CropResult getResult(Intent data) {
        return data == null ? null : new CropResult(data.getParcelableExtra(CropImageActivity.EXTRA_RESULT));
    }

    public static class Builder {
        /**
         * Every setter writes into this one Intent, so calling the same setter twice replaces the
         * earlier extra.
         */
        private final Intent intent = new Intent();

        Builder(Uri uri) {
            intent.putExtra(CropImageActivity.EXTRA_SOURCE, uri);
        }

        public Builder setGuidelines(CropImageView.Guidelines guidelines) {
            // Stored as the enum constant's name string, not as the enum itself.
            intent.putExtra(CropImageActivity.EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        /** The crop screen never zooms, so auto-zoom is always off whatever is asked. */
        public Builder setAutoZoomEnabled(boolean enabled) {
            return this;
        }

        public Builder setShowCropOverlay(boolean show) {
            intent.putExtra(CropImageActivity.EXTRA_OVERLAY, show);
            return this;
        }

        /**
         * The two sides travel as separate extras; passing 1 and 1 asks for a square crop.
         */
        public Builder setAspectRatio(int x, int y) {
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, x);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, y);
            return this;
        }

        public void start(Activity activity) {
            activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), CROP_REQUEST_CODE);
        }
    }

    public static class CropResult {
        private final Uri uri;

        /**
         * The uri is null when data carries no EXTRA_RESULT extra.
         */
        CropResult(Uri uri) {
            this.uri = uri;
        }

        /** A file:// uri of the cropped JPEG in the cache dir. */
        public Uri getUri() {
            return uri;
        }
    }
}
