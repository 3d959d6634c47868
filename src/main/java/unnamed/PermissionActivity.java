/*
 * Base activity that funnels runtime permissions into one callback. requestAppPermissions either
 * calls onPermissionResult at once, when everything is already granted, or asks the system.
 * onRequestPermissionsResult calls it only when every answer is a grant, and a single denial ends
 * in silence.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for runtime permissions and reports the request code to onPermissionResult once all of
 * them are granted.
 */
public abstract class PermissionActivity extends AppCompatActivity {

    public void requestAppPermissions(String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // One missing permission is enough to re-request the whole array, granted ones
                // included. An empty array skips the loop and goes straight to onPermissionResult.
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onPermissionResult(requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty grantResults passes the loop untouched, so this check keeps it from counting as
        // a grant.
        if (grantResults.length > 0) {
            onPermissionResult(requestCode);
        }
    }

    public abstract void requestStoragePermission();

    public abstract void onPermissionResult(int requestCode);

    public abstract void onSeekChanged(int progress);
}
