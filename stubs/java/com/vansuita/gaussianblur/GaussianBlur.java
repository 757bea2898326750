/*
 * Stand-in for the com.vansuita.gaussianblur library (no registry serves it): scales the bitmap
 * down to at most size pixels on its longer side and blurs it with three box-blur passes, which
 * approach a Gaussian blur of the given radius.
 */
package com.vansuita.gaussianblur;

import android.content.Context;
import android.graphics.Bitmap;

public class GaussianBlur {

    private int radius = 1;
    private int size = 0;

    public static GaussianBlur with(Context context) {
        return new GaussianBlur();
    }

    public GaussianBlur radius(int radius) {
        this.radius = radius;
        return this;
    }

    public GaussianBlur size(float size) {
        this.size = (int) size;
        return this;
    }

    public Bitmap render(Bitmap source) {
        Bitmap bitmap = source;
        int longer = Math.max(source.getWidth(), source.getHeight());
        if (size > 0 && longer > size) {
            bitmap = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() * size / longer),
                    Math.max(1, source.getHeight() * size / longer), true);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int box = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            pixels = boxBlur(pixels, w, h, box, true);
            pixels = boxBlur(pixels, w, h, box, false);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static int[] boxBlur(int[] in, int w, int h, int r, boolean horizontal) {
        int[] out = new int[in.length];
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = in[horizontal ? line * w + k : k * w + line];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return out;
    }
}
