package zennonex.vehicle.billion.car.bike.vehiclephotoframe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.LayerStore;
import unnamed.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    static Bitmap layerBitmap(int index) {
        return ((BitmapDrawable) LayerStore.layers.get(index).getImageView().getBackground()).getBitmap();
    }

    @Test
    public void startOpensTheEditorWithThePhotoFrameAndLists() throws Exception {
        EditActivity editor = Flow.openEditor();
        assertEquals(1, LayerStore.layers.size());
        Bitmap layer = layerBitmap(0);
        assertEquals(layer.getWidth(), layer.getHeight());
        assertEquals(0, LayerStore.layers.get(0).getShapeIndex());
        assertEquals(255, android.graphics.Color.alpha(layer.getPixel(0, 0)));
        assertSame(editor.frameBitmaps.get(0), ((BitmapDrawable) editor.imageFrame.getDrawable()).getBitmap());
        assertEquals(15, editor.frameRecycler.getAdapter().getItemCount());
        assertEquals(ResourceIds.shapeMaskIds.length, editor.shapeRecycler.getAdapter().getItemCount());
        assertEquals(34, editor.effectRecycler.getAdapter().getItemCount());
        assertNotNull(editor.frameBitmaps.get(14));
    }
}
