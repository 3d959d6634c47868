package com.standlib.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the crop library's screen, which no package registry serves. It shows the photo
 * at EXTRA_SOURCE in a CropImageView; Crop writes the cropped JPEG to the cache dir and returns
 * RESULT_OK with its file:// uri in EXTRA_RESULT. A photo that can't be read or written returns
 * RESULT_ERROR; back cancels with no data.
 */
public class CropImageActivity extends Activity {
    public static final String EXTRA_SOURCE = "crop.source", EXTRA_RESULT = "crop.result",
            EXTRA_GUIDELINES = "crop.guidelines", EXTRA_OVERLAY = "crop.overlay",
            EXTRA_ASPECT_X = "crop.aspectX", EXTRA_ASPECT_Y = "crop.aspectY";
    public static final int RESULT_ERROR = 204;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bitmap bitmap = null;
        try (InputStream in = getContentResolver().openInputStream(intent.getParcelableExtra(EXTRA_SOURCE))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            setResult(RESULT_ERROR);
            finish();
            return;
        }
        cropView = new CropImageView(this);
        String guidelines = intent.getStringExtra(EXTRA_GUIDELINES);
        cropView.setGuidelines(guidelines == null ? CropImageView.Guidelines.ON_TOUCH : CropImageView.Guidelines.valueOf(guidelines));
        cropView.setShowCropOverlay(intent.getBooleanExtra(EXTRA_OVERLAY, true));
        cropView.setAspectRatio(intent.getIntExtra(EXTRA_ASPECT_X, 1), intent.getIntExtra(EXTRA_ASPECT_Y, 1));
        cropView.setImageBitmap(bitmap);
        Button cropButton = new Button(this);
        cropButton.setId(android.R.id.button1);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(v -> crop());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(cropButton);
        setContentView(root);
    }

    private void crop() {
        File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_ERROR);
        }
        finish();
    }
}
