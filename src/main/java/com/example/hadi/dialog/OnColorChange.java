/*
 * Callback taking a color int and a state value and returning an int.
 */
package com.example.hadi.dialog;

public interface OnColorChange {
    int trigger(int color,int state);
}
