/*
 * Robolectric tests that drive EditActivity through Flow's simulated taps, drags and sub-screens,
 * then check the resulting pixels, views and saved file. Every test starts from Flow.openEditor,
 * which empties the shared LayerStore and leaves one photo layer filled with rgb(200, 120, 40).
 * LayerStore index i is drawn by editLayout child i + 1, and stickers and texts sit in
 * stickerLayout from child 1 on. Pixel checks go through assertColor and centre, and
 * EditorTest.layerBitmap reads a layer's current bitmap.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

import unnamed.StickerTextBase;
import unnamed.StickerView;
import unnamed.TextSticker;

/** Effects, stickers, texts and the save. */
@RunWith(RobolectricTestRunner.class)
public class CanvasTest {

    /**
     * Compares only red, green and blue, each within 10, and ignores alpha, because scaling and
     * JPEG encoding shift colours slightly. For example, red 200 against 193 passes and against
     * 189 fails.
     */
    static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 10);
        assertEquals(Color.green(expected), Color.green(actual), 10);
        assertEquals(Color.blue(expected), Color.blue(actual), 10);
    }

    /**
     * Uses integer halves, so a 300 x 200 bitmap is read at (150, 100) and an odd size rounds
     * down.
     */
    static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Adds a blue second photo, taps the first layer (editLayout child 1, which is LayerStore
     * index 0), cuts it with shape 1 and then applies effects to it. Shape 1 leaves the corner
     * pixel (1, 1) transparent, which is how the test sees the shape survive an effect.
     */
    @Test
    public void effectChangesTheTappedLayerKeepsItsShapeAndReplacesTheLastEffect() throws Exception {
        EditActivity editor = Flow.openEditor();
        Flow.addPhoto(editor, Color.BLUE);
        Flow.tap(editor.editLayout.getChildAt(1));
        editor.findViewById(R.id.btn_shapeNAVMENU).performClick();
        EditorTest.pickItem(editor.shapeRecycler, 1);
        editor.findViewById(R.id.btn_back_shape).performClick();
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.effectLayout.getVisibility());

        EditorTest.pickItem(editor.effectRecycler, 1);
        // After effect 1 the centre has equal red, green and blue, and the untapped blue layer 1
        // stays as it was.
        int grey = centre(EditorTest.layerBitmap(0));
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        assertEquals(0, Color.alpha(EditorTest.layerBitmap(0).getPixel(1, 1)));
        assertColor(Color.BLUE, centre(EditorTest.layerBitmap(1)));

        EditorTest.pickItem(editor.effectRecycler, 3);
        // rgb(55, 135, 215) is 255 minus each channel of the photo's rgb(200, 120, 40). That
        // depends on the photo's own unequal channels, so effect 3 is computed from the photo and
        // not from the grey left by effect 1.
        assertColor(Color.rgb(55, 135, 215), centre(EditorTest.layerBitmap(0)));
        // The corner is still transparent, so the shape mask also survives the second effect.
        assertEquals(0, Color.alpha(EditorTest.layerBitmap(0).getPixel(1, 1)));
    }

    /**
     * Adds stickers from grid positions 2 and 11. stickerLayout then has three children, with the
     * added stickers at 1 and 2, each a StickerView whose first child shows the sticker bitmap.
     */
    @Test
    public void stickersFromTwoCategoriesShowAndTakeOpacity() throws Exception {
        EditActivity editor = Flow.openEditor();
        Flow.addSticker(editor, 2);
        Flow.addSticker(editor, 11);
        assertEquals(3, editor.stickerLayout.getChildCount());
        // Grid position 2 is expected to show sticker_2_0 and position 11 sticker_7_1. sameAs
        // compares size, config and pixels against a fresh decode of each resource.
        int[] ids = {R.drawable.sticker_2_0, R.drawable.sticker_7_1};
        for (int i = 0; i < 2; i++) {
            ImageView image = (ImageView) ((StickerView) editor.stickerLayout.getChildAt(i + 1)).getChildAt(0);
            assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeResource(editor.getResources(), ids[i])));
        }
        View sticker = editor.stickerLayout.getChildAt(1);
        Flow.longPress(sticker);
        assertEquals(View.VISIBLE, editor.opacityShapeLayout.getVisibility());
        // Progress 51 gives a view alpha of 51 / 255 = 0.2, so sticker opacity treats the progress
        // as a 0-255 value. Layer opacity in EditorTest instead sets the drawable alpha to the
        // progress itself.
        editor.opacitySeekBar.setProgress(51);
        assertEquals(0.2f, sticker.getAlpha(), 0.01);
    }

    /**
     * Reads the paint shader of the TextView inside the text sticker at the given stickerLayout
     * child. It is null when the text has neither pattern nor gradient.
     */
    static Shader shader(EditActivity editor, int child) {
        return ((TextView) ((TextSticker) editor.stickerLayout.getChildAt(child)).getChildAt(0)).getPaint().getShader();
    }

    /**
     * Each Flow.addText call passes spinner positions for colour, font, pattern and shader, in
     * that order.
     */
    @Test
    public void textComesBackWithItsColourFontPatternAndGradient() throws Exception {
        EditActivity editor = Flow.openEditor();
        // Colour position 2 and font position 1 give red text in a non-default typeface. With
        // pattern and shader at 0 the paint has no shader, and the result intent carries the
        // colour as TEXT_COLOR.
        AddtextActivity screen = Flow.addText(editor, "Hello", 2, 1, 0, 0);
        assertEquals(Color.RED, shadowOf(screen).getResultIntent().getIntExtra("TEXT_COLOR", 0));
        TextView text = (TextView) ((TextSticker) editor.stickerLayout.getChildAt(1)).getChildAt(0);
        assertEquals("Hello", text.getText().toString());
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertFalse(text.getTypeface() == Typeface.DEFAULT);
        assertNull(text.getPaint().getShader());

        // Pattern position 2 fills the text with a BitmapShader and shader position 3 with a
        // LinearGradient. These texts land at stickerLayout children 2 and 3.
        Flow.addText(editor, "Tiles", 0, 0, 2, 0);
        Flow.addText(editor, "Fade", 0, 0, 0, 3);
        assertTrue(shader(editor, 2) instanceof BitmapShader);
        assertTrue(shader(editor, 3) instanceof LinearGradient);

        // Whitespace-only text is refused: the screen stays open with a toast, Flow.addText
        // delivers nothing, and stickerLayout keeps its four children, 0 to 3.
        assertFalse(Flow.addText(editor, "  ", 0, 0, 0, 0).isFinishing());
        assertEquals("Please enter text", ShadowToast.getTextOfLatestToast());
        assertEquals(4, editor.stickerLayout.getChildCount());
    }

    /**
     * Picks frame 2, adds sticker 0 and the text "Hi", and moves the text 100 px down. It then
     * tries three saves: one that fails while writing, one that is dismissed, and one that
     * succeeds.
     */
    @Test
    public void saveAsksWritesTheCanvasAndShowsIt() throws Exception {
        EditActivity editor = Flow.openEditor();
        editor.findViewById(R.id.btn_frameNAVMENU).performClick();
        EditorTest.pickItem(editor.frameRecycler, 2);
        editor.findViewById(R.id.btn_back_frame).performClick();
        Flow.addSticker(editor, 0);
        Flow.addText(editor, "Hi", 0, 0, 0, 0);
        StickerTextBase sticker = (StickerTextBase) editor.stickerLayout.getChildAt(1), text = (StickerTextBase) editor.stickerLayout.getChildAt(2);
        Flow.drag(text, 0, 100);
        // The file takes the name of the app's output folder in external storage, and it is
        // deleted again before the later saves.
        File blocker = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        assertTrue(blocker.createNewFile()); // a file where the folder goes: the JPEG can't be written
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the save's posted work finish. The failure leaves outputPath null, starts no
        // activity and shows the error toast.
        Flow.idle();
        assertNull(EditActivity.outputPath);
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        assertEquals(editor.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(blocker.delete());
        // A long press selects the sticker and gives it a foreground, which the successful save
        // below must remove from the picture.
        Flow.longPress(sticker);
        assertNotNull(sticker.getForeground());
        // outputPath is static and read by the later asserts, so it is reset before the next
        // attempts.
        EditActivity.outputPath = null;

        // The confirm dialog shows the app's title and message strings, and its negative button
        // closes it without saving.
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.native_confirmationtitle), ((TextView) dialog.findViewById(R.id.txt_titleAlert)).getText().toString());
        assertEquals(editor.getString(R.string.native_confirmmessage), ((TextView) dialog.findViewById(R.id.txt_titleMessage)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Flow.idle();
        assertFalse(dialog.isShowing());
        assertNull(EditActivity.outputPath);

        // This time the save is confirmed. The selection foreground is cleared before the canvas
        // is drawn, and the file goes into a folder named after the app.
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Flow.idle();
        assertNull(sticker.getForeground());
        assertTrue(EditActivity.outputPath.contains("/" + editor.getString(R.string.app_name) + "/"));
        // The saved JPEG has editLayout's size, so the views' canvas coordinates can be used
        // directly as pixel positions in it.
        Bitmap saved = BitmapFactory.decodeFile(EditActivity.outputPath);
        assertEquals(editor.editLayout.getWidth(), saved.getWidth());
        assertEquals(editor.editLayout.getHeight(), saved.getHeight());
        View layer = editor.editLayout.getChildAt(1);
        // The first photo's colour is expected at the layer's centre. Frame 2's pixel (2, 2) is
        // expected 3 px in from the saved image's bottom-right corner. The sticker bitmap's centre
        // colour is expected at the sticker's centre. Each is checked within assertColor's
        // tolerance.
        assertColor(Color.rgb(200, 120, 40), saved.getPixel((int) layer.getX() + layer.getWidth() / 2, (int) layer.getY() + layer.getHeight() / 2));
        assertColor(editor.frameBitmaps.get(2).getPixel(2, 2), saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3));
        assertColor(centre(BitmapFactory.decodeResource(editor.getResources(), R.drawable.sticker_1_0)),
                saved.getPixel((int) sticker.getX() + sticker.getWidth() / 2, (int) sticker.getY() + sticker.getHeight() / 2));
        // Counts pixels with red below 60 from the text's top edge down, across the full width.
        // More than 20 means the moved text was drawn into the image.
        int dark = 0; // the black letters of "Hi"
        for (int y = (int) text.getY(); y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                dark += Color.red(saved.getPixel(x, y)) < 60 ? 1 : 0;
            }
        }
        assertTrue(dark > 20);

        // The successful save starts SaveActivity with request code 11. That screen must show the
        // very bitmap object held in EditActivity.savedBitmap, together with the saved path.
        ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        SaveActivity screen = Robolectric.buildActivity(SaveActivity.class, started.intent).setup().get();
        assertSame(EditActivity.savedBitmap, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.img_saved)).getDrawable()).getBitmap());
        assertEquals(EditActivity.outputPath, ((TextView) screen.findViewById(R.id.txt_path)).getText().toString());
        // Back on SaveActivity, once its result is delivered, finishes the editor with RESULT_OK.
        screen.onBackPressed();
        Flow.deliver(editor, started.intent, screen);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }
}
