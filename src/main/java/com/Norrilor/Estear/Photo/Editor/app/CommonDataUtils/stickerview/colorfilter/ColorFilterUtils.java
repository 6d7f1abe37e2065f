/*
 * Builds ColorMatrixColorFilter objects from slider values. Each 4x5 row computes one output
 * channel as a weighted sum of R, G, B and A plus an offset in 0..255 units. Every matrix here
 * leaves the alpha row as identity, so transparency is kept.
 */
package com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.colorfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour-matrix filters for the adjustment sliders. Values run from -100 to 100 and 0 gives the
 * identity matrix, so the image is unchanged.
 */
public class ColorFilterUtils {

    /** Adds the value (out of 255) to red, green and blue. */
    public static ColorFilter adjustBrightness(int value) {
        // A value of 50 adds 50 to each channel, and the filter clamps any result above 255 or
        // below 0.
        return new ColorMatrixColorFilter(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
    }

    /** Scales each channel about mid-grey by 1 + value/100 (0 to 2). */
    public static ColorFilter adjustContrast(int value) {
        // At value 50 the scale is 1.5 and the translate is -64, so 128 stays 128 and 200 becomes
        // 236. At value -100 the scale is 0 and every channel becomes 128, a flat grey.
        float scale = 1 + value / 100f;
        float translate = (1 - scale) * 128;
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
    }

    /** Saturation 1 + value/100: -100 gives grey, 100 doubles it. */
    public static ColorFilter adjustSaturation(int value) {
        ColorMatrix matrix = new ColorMatrix();
        // A saturation of 0 replaces each channel with the luminance grey, and 2 pushes each
        // channel twice as far from that grey.
        matrix.setSaturation(1 + value / 100f);
        return new ColorMatrixColorFilter(matrix);
    }

    /** Multiplies the channels by 2^(value/100): one stop darker at -100, one brighter at 100. */
    public static ColorFilter adjustExposure(float value) {
        // A value of 50 gives a factor of about 1.41. Unlike brightness, this leaves black as
        // black.
        float scale = (float) Math.pow(2, value / 100f);
        return new ColorMatrixColorFilter(new float[]{
                scale, 0, 0, 0, 0,
                0, scale, 0, 0, 0,
                0, 0, scale, 0, 0,
                0, 0, 0, 1, 0});
    }

    /** Rotates the hue by value * 1.8 degrees (-180 to 180), keeping the luminance. */
    public static ColorFilter adjustHue(float value) {
        // A value of 50 gives 90 degrees. At 0, cos is 1 and sin is 0, which leaves the identity
        // matrix. The luminance weights sum to 1, so a grey pixel stays grey at every angle.
        double angle = Math.toRadians(value * 1.8f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        float lumR = 0.213f;
        float lumG = 0.715f;
        float lumB = 0.072f;
        return new ColorMatrixColorFilter(new float[]{
                lumR + cos * (1 - lumR) + sin * (-lumR), lumG + cos * (-lumG) + sin * (-lumG), lumB + cos * (-lumB) + sin * (1 - lumB), 0, 0,
                lumR + cos * (-lumR) + sin * 0.143f, lumG + cos * (1 - lumG) + sin * 0.140f, lumB + cos * (-lumB) + sin * (-0.283f), 0, 0,
                lumR + cos * (-lumR) + sin * (-(1 - lumR)), lumG + cos * (-lumG) + sin * lumG, lumB + cos * (1 - lumB) + sin * lumB, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Tints by the colour's channels (0 to 255): each channel is multiplied by its value / 255,
     * so white leaves the image unchanged.
     */
    public static ColorFilter adjustColor(int red, int green, int blue) {
        // For example, (255, 128, 0) keeps red, halves green and removes blue.
        return new ColorMatrixColorFilter(new float[]{
                red / 255f, 0, 0, 0, 0,
                0, green / 255f, 0, 0, 0,
                0, 0, blue / 255f, 0, 0,
                0, 0, 0, 1, 0});
    }
}
