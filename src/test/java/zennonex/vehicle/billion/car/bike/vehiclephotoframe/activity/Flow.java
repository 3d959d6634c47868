/*
 * Test helpers that replay a user's path through MainActivity, the gallery, the crop screen and
 * EditActivity's sub-screens under Robolectric. Started activities are never really launched.
 * Instead, each helper takes the pending intent from the shadow of the starting activity, builds
 * the target screen from it, acts on it and hands its result back with deliver. Work posted to the
 * main looper only runs when a helper calls idle, so most helpers end with it. openEditor resets
 * the static LayerStore.layers and returns the editor the other helpers act on.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.standlib.crop.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

import unnamed.LayerStore;

/** Plays the user, the gallery and the crop screen for the tests. */
class Flow {

    /**
     * Runs every task already due on the main looper; tasks posted with a delay stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about 10 s in all, idling each round for work
     * that reaches the main looper later. The final assert turns a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A JPEG in the app's files dir, one colour, wider than high so that the crop matters. */
    static File photo(String name, int color) throws Exception {
        // Quality 100 keeps the JPEG colour close to the given colour. The name decides the file,
        // so a repeated name overwrites the earlier photo.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Grants both storage permissions on the application, so permission checks in any of the app's
     * activities pass.
     */
    static void grantStorage() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Answers the gallery request that from just made with photo, then presses Crop. */
    static void pickAndCrop(Activity from, File photo) {
        // getNextStartedActivityForResult takes the oldest pending request and removes it. The
        // gallery request must therefore be the first still pending, and the crop request comes
        // next. The expected request codes are 1 and 203.
        ShadowActivity shadow = shadowOf(from);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(1, gallery.requestCode);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // Builds the crop screen from the intent the app sent. button1 is its Crop button, and
        // deliver passes its result and data back to from as the crop answer.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        deliver(from, crop.intent, cropper);
    }

    /** From the launcher to the editor showing its first photo. */
    static EditActivity openEditor() throws Exception {
        // LayerStore.layers is static and outlives a test, so it is emptied first. Storage is
        // granted before MainActivity starts, so no permission request comes between Start and the
        // gallery.
        LayerStore.layers.clear();
        grantStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        // The first photo is rgb(200, 120, 40), the colour CanvasTest later looks for in the saved
        // picture.
        pickAndCrop(main, photo("first", Color.rgb(200, 120, 40)));
        final EditActivity editor = Robolectric.buildActivity(EditActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The editor is ready when editLayout holds exactly two children and the photo's view,
        // child 1, has been laid out with a non-zero width.
        waitFor(() -> editor.editLayout.getChildCount() == 2 && editor.editLayout.getChildAt(1).getWidth() > 0);
        return editor;
    }

    /** Adds a photo through Add, the gallery and the crop screen. */
    static void addPhoto(EditActivity editor, int color) throws Exception {
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        // The colour goes into the file name: Color.BLUE, 0xFF0000FF, is the int -16776961 and
        // gives added-16776961.jpg. Each colour therefore gets its own file.
        pickAndCrop(editor, photo("added" + color, color));
    }

    /**
     * Coordinates are local to view and go straight to its dispatchTouchEvent, bypassing its
     * parents. Each event uses the current uptime as both its down time and its event time.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Sends a down and an up at the same point; idle then runs the click the view posts.
     */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    /**
     * Splits the move at half the distance so the handler sees an intermediate MOVE. The last
     * events end at (5 + dx, 5 + dy), for example (45, 35) for a (40, 30) drag.
     */
    static void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_MOVE, 5 + dx / 2, 5 + dy / 2);
        touch(view, MotionEvent.ACTION_MOVE, 5 + dx, 5 + dy);
        touch(view, MotionEvent.ACTION_UP, 5 + dx, 5 + dy);
        idle();
    }

    static void longPress(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        // Advancing the looper clock by 1 s lets the long-press callback posted on DOWN fire
        // before the UP arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(view, MotionEvent.ACTION_UP, 5, 5);
        idle();
    }

    /** Sticker, then a tap on the sticker at position in SmileyActivity's grid. */
    static void addSticker(EditActivity editor, int position) {
        // The sticker picker is expected under request code 3. performItemClick passes no row view
        // and uses position as the item id as well.
        editor.findViewById(R.id.btn_stickerNAVMENU).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        SmileyActivity smiley = Robolectric.buildActivity(SmileyActivity.class, started.intent).setup().get();
        GridView grid = smiley.findViewById(R.id.grid_smiley);
        grid.performItemClick(null, position, position);
        deliver(editor, started.intent, smiley);
    }

    /** Text, then AddtextActivity filled in and Done; returns that screen. */
    static AddtextActivity addText(EditActivity editor, String text, int color, int font, int pattern, int shader) {
        // The text screen is expected under request code 2. The int arguments are positions in
        // AddtextActivity's colour, font, pattern and shader spinners.
        editor.findViewById(R.id.btn_textNAVMENU).performClick();
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class, started.intent).setup().get();
        screen.editText.setText(text);
        screen.colorSpinner.setSelection(color);
        screen.fontSpinner.setSelection(font);
        screen.patternSpinner.setSelection(pattern);
        screen.shaderSpinner.setSelection(shader);
        screen.findViewById(R.id.btn_done).performClick();
        // Only a finished screen has a result to deliver. A refused entry leaves the editor
        // untouched, and the caller inspects the returned screen.
        if (screen.isFinishing()) {
            deliver(editor, started.intent, screen);
        }
        return screen;
    }

    static void deliver(Activity to, Intent request, Activity from) {
        // Hands from's result code and data to `to` as the answer to request, as the system would
        // after from finishes; idle then runs the receiver's reaction.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }
}
