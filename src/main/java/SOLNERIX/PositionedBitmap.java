/*
 * Plain holder pairing a bitmap and its link with four edge offsets.
 */
package SOLNERIX;

import android.graphics.Bitmap;

public class PositionedBitmap {
    public Bitmap bitmap;
    public int top;
    public int left;
    public int right;
    public int bottom;
    public String imageLink;
}
