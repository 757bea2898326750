/*
 * Static factories, each of which decodes one drawable resource and wraps it in a BrushBitmap at
 * the given x and y with a fixed BrushConfig. Every call decodes a new Bitmap from the Context's
 * resources, so no bitmap is cached or shared between brushes. The methods differ only in the
 * drawable and in the two BrushConfig arguments. A new brush can therefore be added by copying one
 * method and changing those three values.
 */
package SOLNERIX;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanneren.docomics.R;

import draw.BrushBitmap;

public class BrushCreator {


    /**
     * The only factory whose first config argument is 8.
     */
    static public BrushBitmap createPen(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.aa);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(8, false));
        return brushBitmap;
    }

    /**
     * Its config (10, false) is the same as createPoints and createCustomeBrush14; only the
     * drawable differs.
     */
    static public BrushBitmap createBlur(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw2);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(10, false));
        return brushBitmap;
    }

    /**
     * Shares the raw3 drawable with createPoints; 20 is the largest first config argument in this
     * class.
     */
    static public BrushBitmap createCustomeBrush2(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw3);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(20, false));
        return brushBitmap;
    }

    /**
     * Same raw3 bitmap as createCustomeBrush2 but with 10 instead of 20, so the two brushes differ
     * only in that argument.
     */
    static public BrushBitmap createPoints(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw3);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(10, false));
        return brushBitmap;
    }

    /**
     * Same first argument as createHair, but with true instead of false and the raw4 drawable.
     */
    static public BrushBitmap createPencil(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw4);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(5, true));
        return brushBitmap;
    }

    /**
     * Its config (1, true) is shared with createCustomeBrush9, createCustomeBrush11 and
     * createCustomeBrush12.
     */
    static public BrushBitmap createBubbles(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw5);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(1, true));
        return brushBitmap;
    }

    /**
     * Same config (15, false) as createWater; only the drawable, mat13, differs.
     */
    static public BrushBitmap createCustomeBrush7(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.mat13);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(15, false));
        return brushBitmap;
    }

    /**
     * Matches createCustomeBrush7 except for the raw6 drawable.
     */
    static public BrushBitmap createWater(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw6);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(15, false));
        return brushBitmap;
    }

    /**
     * Uses mat15 with the shared (1, true) config.
     */
    static public BrushBitmap createCustomeBrush9(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.mat15);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(1, true));
        return brushBitmap;
    }



    /**
     * Differs from createPencil only by the false flag and the raw7 drawable.
     */
    static public BrushBitmap createHair(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw7);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(5 , false));
        return brushBitmap;
    }

    /**
     * Uses mat17 with the shared (1, true) config.
     */
    static public BrushBitmap createCustomeBrush11(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.mat17);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(1, true));
        return brushBitmap;
    }

    /**
     * Uses mat18 with the shared (1, true) config.
     */
    static public BrushBitmap createCustomeBrush12(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.mat18);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(1, true));
        return brushBitmap;
    }

    /**
     * The only factory with a fractional first argument; 0.5f is a float literal, matching the
     * other float arguments.
     */
    static public BrushBitmap createCustomeBrush13(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.mat19);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(0.5f, true));
        return brushBitmap;
    }


    /**
     * Same config as createBlur and createPoints, with the raw8 drawable.
     */
    static public BrushBitmap createCustomeBrush14(final Context context, float x, float y) {
        Bitmap brush = BitmapFactory.decodeResource(context.getResources(), R.drawable.raw8);
        BrushBitmap brushBitmap = new BrushBitmap(context, x, y, brush,
                new BrushBitmap.BrushConfig(10,false));
        return brushBitmap;
    }

}
