/*
 * Callback receiving brush and eraser sizes and alphas, plus a color Drawable.
 */
package com.example.hadi.dialog;

import android.graphics.drawable.Drawable;

public interface DismissListener {
    int trigger(int brushSize, int eraserSize, int brushAlpha, int eraserAlpha, Drawable color);
}
