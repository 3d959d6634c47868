/*
 * Robolectric tests for EditActivity's opening state, adding photos, the shape, effect and frame
 * panels, and touch handling on layers. Each test reaches the editor through Flow.openEditor and
 * inspects the static LayerStore.layers, whose index i is drawn by editLayout child i + 1.
 * layerBitmap and pickItem are shared with CanvasTest: the first reads a layer's current bitmap,
 * the second clicks a row of a panel's RecyclerView.
 */
package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

import unnamed.LayerStore;
import unnamed.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * A layer's picture is the BitmapDrawable background of its image view, so shape and effect
     * results are read from there.
     */
    static Bitmap layerBitmap(int index) {
        return ((BitmapDrawable) LayerStore.layers.get(index).getImageView().getBackground()).getBitmap();
    }

    /**
     * Scrolls first and idles so the row is laid out and bound. findViewHolderForAdapterPosition
     * returns null for a row that isn't, and the click would then throw. The second idle runs
     * whatever the click posts.
     */
    static void pickItem(android.support.v7.widget.RecyclerView list, int position) {
        list.scrollToPosition(position);
        Flow.idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Flow.idle();
    }

    /**
     * The first photo is 300 x 200, so a square layer bitmap shows it was cropped to a square.
     * Pixel (0, 0) is opaque because shape 0 keeps the corners that shape 1 cuts away.
     */
    @Test
    public void startOpensTheEditorWithThePhotoFrameAndLists() throws Exception {
        EditActivity editor = Flow.openEditor();
        assertEquals(1, LayerStore.layers.size());
        Bitmap layer = layerBitmap(0);
        assertEquals(layer.getWidth(), layer.getHeight());
        assertEquals(editor.editLayout.getWidth() / 2, LayerStore.layers.get(0).getImageView().getWidth());
        assertEquals(0, LayerStore.layers.get(0).getShapeIndex());
        assertEquals(255, Color.alpha(layer.getPixel(0, 0)));
        assertSame(editor.frameBitmaps.get(0), ((BitmapDrawable) editor.imageFrame.getDrawable()).getBitmap());
        assertEquals(15, editor.frameRecycler.getAdapter().getItemCount());
        assertNotNull(editor.frameBitmaps.get(14));
        assertEquals(ResourceIds.shapeMaskIds.length, editor.shapeRecycler.getAdapter().getItemCount());
        assertEquals(34, editor.effectRecycler.getAdapter().getItemCount());
    }

    /**
     * With READ_EXTERNAL_STORAGE denied, Add requests the permission instead of opening the
     * gallery. Robolectric records that request as an activity started for result with request
     * code 200.
     */
    @Test
    public void addAsksStorageThenAddsUpToThreePhotos() throws Exception {
        EditActivity editor = Flow.openEditor();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        ShadowActivity shadow = shadowOf(editor);
        assertEquals(200, shadow.getNextStartedActivityForResult().requestCode); // asks, no gallery
        // The permission answers are passed in by hand. Result -1 is
        // PackageManager.PERMISSION_DENIED and starts nothing, while 0 is PERMISSION_GRANTED and
        // opens the gallery.
        Flow.grantStorage();
        editor.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertNull(shadow.getNextStartedActivityForResult());
        editor.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{0});

        // The gallery answered; the crop is cancelled: nothing is added.
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // The gallery result starts the crop screen. Answering that with RESULT_CANCELED and no
        // data must leave only the first layer.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(Flow.photo("x", Color.RED))));
        Flow.idle();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Flow.idle();
        assertEquals(1, LayerStore.layers.size());

        // Two more photos make three layers and four editLayout children. A fourth Add only shows
        // a toast and starts nothing, so three is the limit.
        Flow.addPhoto(editor, Color.GREEN);
        Flow.addPhoto(editor, Color.BLUE);
        assertEquals(3, LayerStore.layers.size());
        assertEquals(4, editor.editLayout.getChildCount());
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void shapeAndEffectNeedAPhotoAndATappedLayer() throws Exception {
        // Clears the static list so this editor starts with no layers. FINAL_URI points at a file
        // that does not exist, so loading fails with a toast, which waitFor polls for for up to
        // about 10 s.
        LayerStore.layers.clear();
        Intent missing = new Intent().putExtra("FINAL_URI", Uri.fromFile(new File("/nowhere.jpg")).toString());
        EditActivity empty = Robolectric.buildActivity(EditActivity.class, missing).setup().get();
        Flow.waitFor(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        empty.findViewById(R.id.btn_shapeNAVMENU).performClick();
        assertEquals("Please Add More Shape", ShadowToast.getTextOfLatestToast());

        // With a photo loaded but nothing tapped, both Shape and Effect show a toast and the
        // navigation menu stays up. The reset clears the previous toast, so each button's own
        // toast is the one checked.
        EditActivity editor = Flow.openEditor();
        for (int button : new int[]{R.id.btn_shapeNAVMENU, R.id.btn_effectNAVMENU}) {
            ShadowToast.reset();
            editor.findViewById(button).performClick();
            assertEquals("Please Tap to Select Image", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, editor.navigationMenu.getVisibility());
        }
    }

    @Test
    public void shapeRecutsTheTappedLayerOnly() throws Exception {
        // Tapping editLayout child 2 selects layer 1, the added blue photo. Shape 1 makes its
        // corner transparent and keeps its centre opaque, while layer 0's corner stays opaque.
        EditActivity editor = Flow.openEditor();
        Flow.addPhoto(editor, Color.BLUE);
        Flow.tap(editor.editLayout.getChildAt(2));
        editor.findViewById(R.id.btn_shapeNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.shapeLayout.getVisibility());
        pickItem(editor.shapeRecycler, 1);
        Bitmap circle = layerBitmap(1);
        assertEquals(1, LayerStore.layers.get(1).getShapeIndex());
        assertEquals(0, Color.alpha(circle.getPixel(1, 1)));
        assertEquals(255, Color.alpha(circle.getPixel(circle.getWidth() / 2, circle.getHeight() / 2)));
        assertEquals(255, Color.alpha(layerBitmap(0).getPixel(1, 1)));
    }

    @Test
    public void framePanelShowsThePickedFrame() throws Exception {
        // The frame panel replaces the navigation menu. Picking position 3 shows frameBitmaps
        // entry 3 in imageFrame, and the back button swaps the two panels again.
        EditActivity editor = Flow.openEditor();
        editor.findViewById(R.id.btn_frameNAVMENU).performClick();
        assertEquals(View.VISIBLE, editor.frameLayout.getVisibility());
        assertEquals(View.GONE, editor.navigationMenu.getVisibility());
        pickItem(editor.frameRecycler, 3);
        assertSame(editor.frameBitmaps.get(3), ((BitmapDrawable) editor.imageFrame.getDrawable()).getBitmap());
        editor.findViewById(R.id.btn_back_frame).performClick();
        assertEquals(View.GONE, editor.frameLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.navigationMenu.getVisibility());
    }

    @Test
    public void dragMovesLongPressOpensOpacityAndCanvasTapClosesIt() throws Exception {
        // Flow.drag touches at (5, 5) and ends at (45, 35), so the layer should move by (40, 30),
        // within half a pixel.
        EditActivity editor = Flow.openEditor();
        View layer = editor.editLayout.getChildAt(1);
        float x = layer.getX(), y = layer.getY();
        Flow.drag(layer, 40, 30);
        assertEquals(x + 40, layer.getX(), 0.5);
        assertEquals(y + 30, layer.getY(), 0.5);

        // A long press opens the opacity panel. Progress 100 becomes a drawable alpha of 100 on
        // the 0-255 scale, unlike sticker opacity in CanvasTest.
        Flow.longPress(layer);
        assertEquals(View.VISIBLE, editor.opacityShapeLayout.getVisibility());
        assertEquals(View.GONE, editor.navigationMenu.getVisibility());
        editor.opacitySeekBar.setProgress(100);
        assertEquals(100, LayerStore.layers.get(0).getImageView().getBackground().getAlpha());

        // A tap on the empty canvas closes the panel, brings the menu back and resets the
        // selection to -1. With nothing open, back finishes the editor.
        editor.editLayout.performClick();
        assertEquals(View.GONE, editor.opacityShapeLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.navigationMenu.getVisibility());
        assertEquals(-1, editor.getSelectedId());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }
}
