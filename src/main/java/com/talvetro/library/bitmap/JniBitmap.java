package com.talvetro.library.bitmap;

import android.graphics.Bitmap;

public class JniBitmap {

    /**
     * The native side recolours the region around (x, y) that holds the colour old to newColor,
     * writing into bmp itself.
     */
    public static native void floodFill(Bitmap bmp, int x, int y, int old, int newColor);
    static{
        // Runs once on class load, so floodFill cannot be called before the native library is
        // bound.
        System.loadLibrary("jnibitmap");
    }
}
