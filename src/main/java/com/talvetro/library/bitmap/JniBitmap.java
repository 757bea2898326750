package com.talvetro.library.bitmap;

import android.graphics.Bitmap;

public class JniBitmap {

    /**
     * The native side recolours the region around (x, y) whose pixels lie within tolerance (per
     * channel) of the pixel at (x, y) to newColor, writing into bmp itself.
     */
    public static native void floodFill(Bitmap bmp, int x, int y, int newColor, int tolerance);
    static{
        // Runs once on class load, so floodFill cannot be called before the native library is
        // bound.
        System.loadLibrary("jnibitmap");
    }
}
