/*
 * Callback asked for a Bitmap, given screen width and height, a color and an animate flag.
 */
package com.example.hadi.dialog;

import android.graphics.Bitmap;

public interface RequestPreviewListner {
    Bitmap onPreviewRequested(int screenwidth, int screenheight, int majorcolor, boolean animate);

}
