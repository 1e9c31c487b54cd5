package com.download.media.dialogs;

import android.graphics.Bitmap;

/**
 * Image helpers for the library lists.
 */
public class ImageUtils {

    /**
     * A blurred copy of the bitmap: a box blur of the given radius in pixels (capped by the image
     * size), run across the rows and then down the columns. The source is left unchanged.
     */
    public static Bitmap blur(Bitmap source, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        boxBlur(pixels, w, h, 1, w, Math.min(radius, w - 1));
        boxBlur(pixels, h, w, w, 1, Math.min(radius, h - 1));
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Blurs lines of length len, one after another: pixel i of line l is at l * lineStep + i * step.
     * Each output pixel is the mean of the pixels within r of it on its line.
     */
    private static void boxBlur(int[] pixels, int len, int lines, int step, int lineStep, int r) {
        if (r < 1) return;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < len; i++) line[i] = pixels[l * lineStep + i * step];
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            for (int i = 0; i <= r && i < len; i++) {
                a += line[i] >>> 24; red += (line[i] >> 16) & 0xff; g += (line[i] >> 8) & 0xff; b += line[i] & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                pixels[l * lineStep + i * step] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int out = i - r, in = i + r + 1;
                if (out >= 0) {
                    a -= line[out] >>> 24; red -= (line[out] >> 16) & 0xff; g -= (line[out] >> 8) & 0xff; b -= line[out] & 0xff;
                    count--;
                }
                if (in < len) {
                    a += line[in] >>> 24; red += (line[in] >> 16) & 0xff; g += (line[in] >> 8) & 0xff; b += line[in] & 0xff;
                    count++;
                }
            }
        }
    }
}
