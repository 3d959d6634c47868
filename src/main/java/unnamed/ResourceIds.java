/*
 * Static arrays of drawable resource ids, grouped by use: shape masks, sticker categories and text
 * pattern tiles.
 */
package unnamed;

import zennonex.vehicle.billion.car.bike.vehiclephotoframe.R;

public class ResourceIds {

    /** Masks: white shapes on transparent. Mask 0 is the full square. */
    public static Integer[] shapeMaskIds = {R.drawable.shape_0, R.drawable.shape_1, R.drawable.shape_2,
            R.drawable.shape_3, R.drawable.shape_4, R.drawable.shape_5};
    /**
     * Assigns the same array object, not a copy, so writing an element through either name changes
     * both.
     */
    public static Integer[] shapeThumbIds = shapeMaskIds;

    /**
     * Each sticker array is one category. SmileyActivity lists these arrays in a fixed order and
     * flattens them, so adding or reordering ids shifts the grid positions.
     */
    public static Integer[] smileyIds1 = {R.drawable.sticker_1_0, R.drawable.sticker_1_1};
    public static Integer[] smileyIds2 = {R.drawable.sticker_2_0, R.drawable.sticker_2_1};
    public static Integer[] smileyIds3 = {R.drawable.sticker_3_0, R.drawable.sticker_3_1};
    public static Integer[] smileyIds4 = {R.drawable.sticker_4_0, R.drawable.sticker_4_1};
    public static Integer[] smileyIds6 = {R.drawable.sticker_6_0, R.drawable.sticker_6_1};
    public static Integer[] smileyIds7 = {R.drawable.sticker_7_0, R.drawable.sticker_7_1};
    public static Integer[] smileyIds8 = {R.drawable.sticker_8_0, R.drawable.sticker_8_1};

    /** Repeating tiles for TextSticker.setPattern. */
    public static Integer[] patternIds = {R.drawable.pattern_0, R.drawable.pattern_1, R.drawable.pattern_2};
}
