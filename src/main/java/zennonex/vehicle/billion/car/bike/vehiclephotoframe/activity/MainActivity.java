/*
 * Launcher flow in three steps. The button asks for storage permissions with code 200. A grant
 * opens the gallery picker with request 1. The picked image goes to the crop screen at 1:1, and
 * the crop result, under CROP_REQUEST_CODE, starts EditActivity with the cropped uri as a
 * FINAL_URI string.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.standlib.crop.CropImageView;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

import unnamed.CropHelper;
import unnamed.PermissionActivity;

/**
 * Launcher. Its button asks for storage, picks a photo from the gallery, crops it 1:1 and opens
 * the editor with the cropped file's uri as FINAL_URI.
 */
public class MainActivity extends PermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_start).setOnClickListener(v -> requestStoragePermission());
    }

    @Override
    public void requestStoragePermission() {
        requestAppPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
    }

    @Override
    public void onPermissionResult(int requestCode) {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        gallery.setType("image/*");
        startActivityForResult(gallery, 1);
    }

    @Override
    public void onSeekChanged(int progress) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop ends here, so nothing opens and the user stays on this screen.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 1) {
            CropHelper.createBuilder(data.getData()).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(1, 1).start(this);
        } else if (requestCode == CropHelper.CROP_REQUEST_CODE) {
            startActivity(new Intent(this, EditActivity.class).putExtra("FINAL_URI", CropHelper.getResult(data).getUri().toString()));
        }
    }
}
