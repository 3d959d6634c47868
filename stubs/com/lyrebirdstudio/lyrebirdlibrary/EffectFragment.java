package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Stand-in for a filter library that no package registry serves. effects holds the 34 effects'
 * parameters, each a 4x5 colour matrix that loadEffects() builds; applyEffect(int, Bitmap) applies
 * one to every pixel of a mutable bitmap in place, keeping its alpha. Effect 0 leaves the photo as
 * it is.
 */
public class EffectFragment {
    public static float[][] effects;

    public static void loadEffects() {
        ColorMatrix grey = sat(0), sepia = of(grey, scale(1.07f, 0.86f, 0.67f));
        ColorMatrix[] m = {new ColorMatrix(), grey, sepia,
                mat(-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0),
                sat(0.4f), sat(1.8f), sat(2.6f), shift(40), shift(-40), contrast(1.5f), contrast(0.7f),
                hue(45), hue(90), hue(135), hue(180), hue(225), hue(270), hue(315),
                mat(0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0),
                mat(0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0),
                mat(0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0),
                of(grey, scale(1, 0.6f, 0.6f)), of(grey, scale(0.6f, 1, 0.6f)), of(grey, scale(0.6f, 0.6f, 1)),
                scale(0, 1, 1), scale(1, 0, 1), scale(1, 1, 0), scale(1.1f, 1, 0.85f), scale(0.85f, 1, 1.15f),
                of(grey, contrast(1.6f)), of(sepia, contrast(0.8f), shift(20)), of(sat(0.5f), contrast(0.8f), shift(30)),
                of(scale(0.6f, 0.7f, 1), shift(-30)), scale(1.2f, 1.05f, 0.6f)};
        effects = new float[m.length][];
        for (int i = 0; i < m.length; i++) {
            effects[i] = m[i].getArray();
        }
    }

    public static void applyEffect(int index, Bitmap bitmap) {
        if (effects == null) {
            loadEffects();
        }
        float[] m = effects[index];
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i], r = (p >> 16) & 255, g = (p >> 8) & 255, b = p & 255;
            pixels[i] = (p & 0xFF000000) | channel(m, 0, r, g, b) << 16 | channel(m, 5, r, g, b) << 8 | channel(m, 10, r, g, b);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static int channel(float[] m, int row, int r, int g, int b) {
        return Math.max(0, Math.min(255, Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 4])));
    }

    private static ColorMatrix mat(float... values) {
        return new ColorMatrix(values);
    }

    private static ColorMatrix sat(float saturation) {
        ColorMatrix m = new ColorMatrix();
        m.setSaturation(saturation);
        return m;
    }

    private static ColorMatrix scale(float r, float g, float b) {
        ColorMatrix m = new ColorMatrix();
        m.setScale(r, g, b, 1);
        return m;
    }

    private static ColorMatrix shift(float v) {
        return mat(1, 0, 0, 0, v, 0, 1, 0, 0, v, 0, 0, 1, 0, v, 0, 0, 0, 1, 0);
    }

    private static ColorMatrix contrast(float k) {
        float t = 128 * (1 - k);
        return mat(k, 0, 0, 0, t, 0, k, 0, 0, t, 0, 0, k, 0, t, 0, 0, 0, 1, 0);
    }

    /** Turns the hue by the given degrees around the grey axis, keeping luminance. */
    private static ColorMatrix hue(float degrees) {
        double a = Math.toRadians(degrees);
        float cos = (float) Math.cos(a), sin = (float) Math.sin(a), lr = 0.213f, lg = 0.715f, lb = 0.072f;
        return mat(lr + cos * (1 - lr) - sin * lr, lg - cos * lg - sin * lg, lb - cos * lb + sin * (1 - lb), 0, 0,
                lr - cos * lr + sin * 0.143f, lg + cos * (1 - lg) + sin * 0.140f, lb - cos * lb - sin * 0.283f, 0, 0,
                lr - cos * lr - sin * (1 - lr), lg - cos * lg + sin * lg, lb + cos * (1 - lb) + sin * lb, 0, 0,
                0, 0, 0, 1, 0);
    }

    /** The matrices applied one after another. */
    private static ColorMatrix of(ColorMatrix... steps) {
        ColorMatrix m = new ColorMatrix();
        for (ColorMatrix step : steps) {
            m.postConcat(step);
        }
        return m;
    }
}
