/*
 * One fixed array of effect names with no behaviour of its own; names are read by position, so
 * inserting or reordering one shifts the index of every later name.
 */
package unnamed;

public class EffectConstants {

    /** Names of the 34 effects, in EffectFragment's order. */
    public static final String[] EFFECTS = {"Original", "Grey", "Sepia", "Invert", "Pale", "Vivid", "Pop",
            "Bright", "Dark", "Contrast", "Soft", "Hue 45", "Hue 90", "Hue 135", "Hue 180", "Hue 225",
            "Hue 270", "Hue 315", "BGR", "GBR", "BRG", "Red", "Green", "Blue", "No Red", "No Green",
            "No Blue", "Warm", "Cool", "Noir", "Vintage", "Fade", "Night", "Gold"};
}
