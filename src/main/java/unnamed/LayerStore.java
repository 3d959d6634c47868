/*
 * Static holders shared by every screen in the process: a mutable list of layers and the font file
 * names.
 */
package unnamed;

import java.util.ArrayList;

public class LayerStore {

    /** Every photo layer of the open editor. */
    public static ArrayList<ShapeLayer> layers = new ArrayList<>();

    /** Fonts in the assets folder style/. */
    public static String[] fontNames = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};
}
